/*
 * The contract the compiler uses to resolve types, methods and variables, and to reach shared
 * per-compilation state. Type lookups accept internal types, bytecode names, parsed type names,
 * TypeRefs, or name segments, all relative to a referencing type whose code unit supplies the
 * version and trust. The remaining members look up methods and variables, register and fetch
 * compiled types, and expose the variable, static and field contexts, along with the symbol
 * provider, access evaluator, query validator and compiler service.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.CompilerService;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.compiler.sfdc.SymbolProvider;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.variable.LocalVariableTable;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameParser;

import java.util.List;

public interface SymbolResolver {

    /**
     * In StandardSymbolResolver, the answer is cached per internal type after the first call.
     */
    TypeInfo lookupTypeInfo(TypeInfo referencingType, InternalTypeInfo type);

    @SfdcCalled
    TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, String bytecodeName);

    TypeInfo lookupInjectedTypeInfo(TypeInfo referencingType, TypeNameParser.TypeName typeName);

    TypeInfo lookupTypeInfo(TypeInfo referencingType, TypeRef typeRef);

    /**
     * The Identifier and String overloads resolve the same way, using the default name-resolution
     * order.
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType, List<Identifier> names);

    TypeInfo lookupTypeInfo(TypeInfo referencingType, List<String> names);

    /**
     * The ReferenceType selects which name-resolution order is used instead of the default.
     */
    TypeInfo lookupTypeInfoIdentifiers(TypeInfo referencingType,
            List<Identifier> names,
            ReferenceType reference);

    /**
     * The Result is empty when no constructor, instance or static method matches the signature.
     */
    Result<MethodInfo> lookupMethodInfo(TypeInfo referencingType, IdentifierContext id, TypeInfo type,
            Signature signature);

    Variable lookupVariableInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo contextType, Identifier variableName);

    List<Variable> lookupVariableInfo(TypeInfo referencingType, IdentifierContext context, TypeInfo contextType, List<Identifier> variableNames);

    VariableResolver.StaticResult lookupStaticVariableInfo(TypeInfo referencingType, List<Identifier> names, ReferenceType referenceType);

    /**
     * In StandardSymbolResolver, the return value is true when the type's bytecode name was
     * already registered and false when the type was newly added.
     */
    boolean add(TypeInfo typeInfo);

    TypeInfo get(String bytecodeName);

    LocalVariableTable variables();

    StaticContext staticContext();

    FieldContext fields();

    SymbolProvider getSymbolProvider();

    AccessEvaluator getAccessEvaluator();

    QueryValidator getQueryValidator();

    CompilerService getCompilerService();

    /**
     * In StandardSymbolResolver, this returns null when the referencing code unit has no resolved
     * trigger type.
     */
    TriggerVariable getTriggerVariable(TypeInfo referencingType, String name);

    /**
     * In StandardSymbolResolver, repeated calls with the same namespace return the same cached
     * instance.
     */
    TypeInfo getLabelTypeInfo(Namespace ns);

    TypeInfo getPageTypeInfo();
}
