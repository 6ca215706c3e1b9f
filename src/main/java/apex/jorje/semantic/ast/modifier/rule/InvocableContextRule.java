/*
 * Checks methods and fields annotated for invocable use. For a method, the defining type must be a
 * class, the invocable annotation must be its only annotation, and the method may take either no
 * parameter or exactly one list parameter. Its signature types are then checked by a visitor that
 * admits scalars, void, SObjects, lists and public or global user types with at least one
 * invocable variable. Fields go through a stricter visitor that rejects every standard type. Each
 * visitor is built fresh per call and holds no state.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class InvocableContextRule implements AnnotationContextRule {
    private static final InvocableContextRule INSTANCE = new InvocableContextRule();

    private InvocableContextRule() {
    }

    public static InvocableContextRule get() {
        return INSTANCE;
    }

    /**
     * Builds the method-signature visitor; validate calls this twice, so the two visitor arguments
     * get separate instances.
     */
    private static TypeInfoVisitor<Boolean> getMethodTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {

            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            private Boolean visitUserType(TypeInfo type) {
                // A user type needs GLOBAL or PUBLIC and at least one field carrying the invocable
                // variable annotation; a public class with only plain fields is rejected.
                if (type.getModifiers().none(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
                    return false;
                }

                for (FieldInfo field : type.fields().all()) {
                    if (field.getModifiers().has(AnnotationTypeInfos.INVOCABLE_VARIABLE)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return visitUserType(type);
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Only lists can pass; their type arguments are then checked with this same
                // visitor through andArguments, and maps and sets fail outright.
                return CollectionTypeInfoUtil.isList(type)
                    && type.andArguments(this);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                // Internal types are not expected to reach this visitor and throw.
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Builds the field-type visitor. Unlike the method visitor it rejects every standard type, so
     * an invocable variable can only hold scalars, void, SObjects and lists of those.
     */
    private static TypeInfoVisitor<Boolean> getFieldTypeVisitor() {
        return new TypeInfoVisitor.Default<Boolean>() {

            @Override
            protected Boolean _default(TypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(SObjectTypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(StandardTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // Lists recurse on their element type, so a list of lists of an accepted scalar
                // also passes.
                return CollectionTypeInfoUtil.isList(type)
                    && CollectionTypeInfoUtil.getElementType(type).accept(this);
            }

            @Override
            public Boolean visit(ScalarTypeInfo type) {
                return type.getBasicType().isScalarOrVoid();
            }

            @Override
            public Boolean visit(InternalTypeInfo type) {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // A defining type that is not a class gets one error, and validation stops there.
        if (context.getDefiningType().getUnitType() != UnitType.CLASS) {
            context.addNodeError(I18nSupport.getLabel("invocable.method.class.only"));
            return;
        }

        // Exactly one annotation is allowed; any extra annotation beside the invocable one fails
        // here and stops validation.
        if (method.getModifiers().getAnnotations().size() != 1) {
            context.addNodeError(I18nSupport.getLabel("invocable.method.only"));
            return;
        }

        // Zero parameters are allowed. The parameter-count and list-type errors do not return
        // early, so the type visitors below still run.
        if (!method.getParameters().isEmpty()) {
            // check if it's a list, size > 1
            //  Expected exactly one list argument on invocable method
            // Else. if it's not a list
            //  Expected a list. Found ...

            if (method.getParameters().size() > 1) {
                context.addNodeError(I18nSupport.getLabel("invocable.method.single.param"));
            } else if (method.getParameters().get(0).getType()
                             .getBasicType() != BasicType.LIST) {
                context.addNodeError(
                        I18nSupport.getLabel("invocable.method.accepts.list.types", method.getParameters().get(0).getType()));
            }
        }

        // Fresh method visitors are passed for both visitor arguments.
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_METHOD, getMethodTypeVisitor(),
                                    getMethodTypeVisitor());
    }

    @Override
    public void validate(FieldContext context) {
        // Fields are checked with a single visitor against their declared type.
        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.INVOCABLE_VARIABLE, getFieldTypeVisitor());
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }


}
