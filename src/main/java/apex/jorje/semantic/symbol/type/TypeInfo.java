package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.variable.FieldTable;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;
import apex.jorje.semantic.symbol.type.parent.ParentTable;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Equivalence;

import java.util.List;
import java.util.function.Function;

/**
 * A type symbol: its names, kind, namespace, modifiers, type arguments and its parent, method and
 * field tables. Kinds are told apart with a {@link TypeInfoVisitor}.
 */
public interface TypeInfo extends TypeNameProvider {
    /**
     * Ready-made key extractors. For example, TypeInfoTables indexes the built-in types with
     * TO_APEX_NAME and TO_BYTECODE_NAME.
     */
    Function<TypeNameProvider, String> TO_APEX_NAME = TypeNameProvider::getApexName;
    Function<TypeNameProvider, String> TO_BYTECODE_NAME = TypeNameProvider::getBytecodeName;
    Function<TypeNameProvider, String> TO_TYPE_SIGNATURE = TypeNameProvider::getTypeSignature;

    /**
     * The owner of the runtime helper methods of this type; the bytecode name unless set apart.
     */
    String getBytecodeMethodName();

    BasicType getBasicType();

    UnitType getUnitType();

    Namespace getNamespace();

    ModifierGroup getModifiers();

    /**
     * Null for a top-level type.
     */
    TypeInfo getEnclosingType();

    List<TypeInfo> getTypeArguments();

    ParentTable parents();

    MethodTable methods();

    MethodTable virtualMethods();

    FieldTable fields();

    CodeUnitDetails getCodeUnitDetails();

    boolean isResolved();

    /**
     * The same wrapper on every call; wrappers compare types by {@link TypeInfoEquivalence}.
     */
    Equivalence.Wrapper<TypeInfo> getEquivalenceWrapper();

    <T> T accept(TypeInfoVisitor<T> visitor);
}
