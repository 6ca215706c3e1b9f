/*
 * Builds an object from a type reference and a list of name/value pairs. Validation resolves the
 * type and dispatches on it through Validator: SObject types check that each field exists, is not
 * repeated, can be stored to and accepts its value; VF component types check that fields exist and
 * validate their values; any other type is rejected. Emission builds an SObject with its
 * no-argument constructor plus one setValue per field, and any other type by passing it a
 * String-to-Object map of the pairs. SObject validation fills fieldInfo and context on each
 * NameValueParameter, which the SObject emit path reads, so validate must run before emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.MapMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.VfComponentTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewKeyValueObjectExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    /**
     * Immutable and in source order, which is also the order the values are emitted.
     */
    private final List<NameValueParameter> parameters;

    public NewKeyValueObjectExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewKeyValue x) {
        super(definingNode);

        this.loc = expr.loc;
        this.typeRef = x.type;

        ImmutableList.Builder<NameValueParameter> builder = ImmutableList.builder();
        // Each value expression is created with this node as its parent.
        for (apex.jorje.data.ast.NameValueParameter parameter : x.keyValues) {
            Expression expression = AstNodeFactory.create(this, parameter.value);
            builder.add(new NameValueParameter(parameter.name, expression));
        }
        parameters = builder.build();
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (NameValueParameter parameter : parameters) {
                parameter.expression.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        // An unresolved type returns before setType, so the node is left without a type.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // The type is set after the visitor runs even if the visitor marked the node invalid.
        type.accept(new Validator(symbols, scope, this));
        setType(type);
    }

    /**
     * Validates the pairs against the resolved type, reporting all errors on the enclosing node.
     */
    private class Validator extends TypeInfoVisitor.Default<Void> {
        private final SymbolResolver symbols;
        private final ValidationScope scope;
        private final AstNode node;

        private Validator(SymbolResolver symbols, ValidationScope scope, AstNode node) {
            this.symbols = symbols;
            this.scope = scope;
            this.node = node;
        }

        /**
         * Expects parameter.fieldInfo to be non-null; the caller filters out fields that did not
         * resolve.
         */
        private void validateParameter(VariableValidateStoreVisitor visitor, VariableVisitor.Context context, Set<String> duplicateParameters, NameValueParameter parameter) {

            // Verify no duplicates.
            if (!duplicateParameters.add(parameter.fieldInfo.getName())) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("duplicate.field.init", parameter.fieldInfo.getName()));
                // a duplicate is not validated any further
                return;
            }

            // Set up the context for this parameter.
            parameter.context = context;
            // When the store visitor rejects the field, the value is not validated.
            if (!parameter.fieldInfo.accept(visitor, parameter.context)) {
                // The field cannot be stored to, so the value is not validated.
                return;
            }

            parameter.expression.validate(symbols, scope);

            // An invalid value marks the whole construction invalid and skips the assignability
            // check.
            if (scope.getErrors().isInvalid(parameter.expression)) {
                scope.getErrors().markInvalid(node);
                return;
            }

            // A foreign key field given a concrete SObject list is checked against the list's element type
            TypeInfo expressionType = parameter.fieldInfo.getCategory() == SObjectFieldInfo.Category.FOREIGN_KEY
                && SObjectTypeInfoUtil.isConcreteSObjectList(parameter.expression.getType())
                ? CollectionTypeInfoUtil.getElementType(parameter.expression.getType())
                : parameter.expression.getType();

            assert parameter.fieldInfo.getCategory() != SObjectFieldInfo.Category.AGGREGATE : "cannot use aggregate path for new sobject";

            // Assignability is judged from this expression's defining type; a failure records the
            // value type and the field type.
            if (!Distance.get().canAssign(getDefiningType(),
                expressionType,
                parameter.fieldInfo.getType())) {
                scope.getErrors().markInvalid(node,
                    I18nSupport.getLabel("illegal.assignment", expressionType, parameter.fieldInfo.getType()));
            }
        }

        @Override
        protected Void _default(TypeInfo type) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.name.value.pair.constructor", type));
            return null;
        }

        @Override
        public Void visit(VfComponentTypeInfo type) {
            // Names are compared ignoring case; a duplicate records an error, but its value is
            // still validated.
            Set<String> duplicateParameters = new CaseInsensitiveSet();
            for (NameValueParameter parameter : parameters) {
                // An unknown name records an error and skips that pair's value.
                FieldInfo field = type.fields().get(symbols, getDefiningType(), parameter.name.value, false);
                if (field == null) {
                    scope.getErrors().markInvalid(node, I18nSupport.getLabel("field.does.not.exist", parameter.name.value, type));
                    continue;
                }
                if (!duplicateParameters.add(field.getName())) {
                    scope.getErrors().markInvalid(node,
                        I18nSupport.getLabel("duplicate.field.init", field.getName()));
                }
                parameter.expression.validate(symbols, scope);
                if (scope.getErrors().isInvalid(parameter.expression)) {
                    scope.getErrors().markInvalid(node);
                }
            }
            return null;
        }

        @Override
        public Void visit(SObjectTypeInfo type) {
            // One store visitor and one context are shared by every parameter.
            VariableValidateStoreVisitor visitor = VariableValidateStoreVisitor.create(symbols, scope, node);

            VariableVisitor.Context context = new VariableVisitor.Context(loc);
            context.isSObjectConstruction = true;
            context.isLast = true;

            for (NameValueParameter parameter : parameters) {
                // This first pass resolves every field before any is validated, so
                // hasSObjectPrimaryKeyInit already reflects all pairs; if any pair sets the
                // primary key field, every pair is validated with the flag set.
                parameter.fieldInfo = (SObjectFieldInfo) type.fields().get(symbols, getDefiningType(), parameter.name.value, false);
                if (parameter.fieldInfo == null) {
                    scope.getErrors().markInvalid(node, I18nSupport.getLabel("field.does.not.exist", parameter.name.value, type));
                    continue;
                }
                context.hasSObjectPrimaryKeyInit |= parameter.fieldInfo.isPrimaryKey();
            }

            Set<String> duplicateParameters = new HashSet<>();
            // The second pass validates only pairs whose field resolved.
            parameters.stream()
                .filter(p -> p.fieldInfo != null)
                .forEach(p -> validateParameter(visitor, context, duplicateParameters, p));

            return null;
        }
    }

    @Override
    public void emit(Emitter emitter) {
        getType().accept(new TypeInfoVisitor.Default<Void>() {
            @Override
            protected Void _default(TypeInfo type) {
                // Builds new T and a new map; for each pair it DUPs the map, pushes the name as
                // written and the unconverted value, calls put and POPs put's result. T's map
                // constructor then consumes the map and the duplicate T, leaving one T.
                emitter.emitType(loc, Opcodes.NEW, type);
                emitter.emit(loc, Opcodes.DUP);

                emitter.emitType(loc, Opcodes.NEW, ReifiedTypeInfos.STRING_TO_OBJECT_MAP);
                emitter.emit(loc, Opcodes.DUP);

                emitter.emit(loc, ObjectMethods.constructor(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                for (NameValueParameter parameter : parameters) {
                    emitter.emit(loc, Opcodes.DUP);
                    emitter.push(loc, parameter.name.value);
                    parameter.expression.emit(emitter);
                    emitter.emit(loc, MapMethods.put(ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                    emitter.emit(loc, Opcodes.POP);
                }

                emitter.emit(loc, ObjectMethods.constructor(type, ReifiedTypeInfos.STRING_TO_OBJECT_MAP));
                return null;
            }

            @Override
            public Void visit(SObjectTypeInfo type) {
                // The SObject is built empty; for each pair a DUP keeps it on the stack while the
                // value, converted to the field type, and the field's bytecode name go to
                // setValue.
                emitter.emitType(loc, Opcodes.NEW, type);
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, ObjectMethods.constructor(type));
                for (NameValueParameter parameter : parameters) {
                    emitter.emit(loc, Opcodes.DUP);
                    parameter.expression.emit(emitter);
                    TypeConversion.emit(loc, emitter, parameter.expression.getType(), parameter.fieldInfo.getType());
                    emitter.push(loc, parameter.fieldInfo.getBytecodeName());
                    emitter.emit(loc, SObjectTypeInfoUtil.getMethodsForEmit(type).setValueMethod());
                }

                // DUP keeps a copy of the SObject as the expression's value across the
                // initializationCompleted call.
                emitter.emit(loc, Opcodes.DUP);
                emitter.emit(loc, SObjectMethods.initializationCompleted(type));
                return null;
            }
        });

        // A top-level expression's value is unused, so it is popped.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public List<NameValueParameter> getParameters() {
        return parameters;
    }

    /**
     * The name and value are fixed at construction; fieldInfo and context are filled only by
     * SObject validation and stay null otherwise, including for fields that did not resolve.
     */
    public static class NameValueParameter {
        final Identifier name;
        final Expression expression;
        SObjectFieldInfo fieldInfo;
        VariableVisitor.Context context;

        NameValueParameter(Identifier name, Expression expression) {
            this.name = name;
            this.expression = expression;
        }

        public SObjectFieldInfo getFieldInfo() {
            return fieldInfo;
        }
    }
}
