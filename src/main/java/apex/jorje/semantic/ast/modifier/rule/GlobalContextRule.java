/*
 * Checks members marked global: a method or field that is not itself deprecated must not expose a
 * deprecated type, and a method's signature types are also checked for the GLOBAL modifier through
 * AnnotationRuleUtil. The rule is a stateless singleton reached through get(), and class-level
 * contexts need no checks.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.IsTypeDeprecated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class GlobalContextRule implements AnnotationContextRule {

    private static final AnnotationContextRule INSTANCE = new GlobalContextRule();
    /**
     * Shared stateless visitor: any type, whatever its kind, passes only if its own modifiers
     * include GLOBAL, so the same instance can serve as both visitor arguments below.
     */
    private static final TypeInfoVisitor<Boolean> VISITOR = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return type.getModifiers().has(ModifierTypeInfos.GLOBAL);
        }
    };

    private GlobalContextRule() {
        // hidden constructor
    }

    public static AnnotationContextRule get() {
        return INSTANCE;
    }

    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();

        // A method already marked deprecated skips both deprecation checks; the GLOBAL check at
        // the end still runs for it.
        if (method.getModifiers().not(AnnotationTypeInfos.DEPRECATED)) {
            if (method.getReturnType().accept(IsTypeDeprecated.get())) {
                context.addNodeError(
                    I18nSupport.getLabel(
                        "global.deprecate.if.return.deprecated",
                        method.getReturnType()
                    )
                );
            }

            // Each deprecated parameter type adds its own error, so a method with two deprecated
            // parameter types gets two errors.
            for(TypeInfo parameterType : method.getParameterTypes()) {
                if (parameterType.accept(IsTypeDeprecated.get())) {
                    context.addNodeError(
                        I18nSupport.getLabel(
                            "global.deprecate.if.parameter.deprecated",
                            parameterType
                        )
                    );
                }
            }
        }

        // The same GLOBAL-modifier visitor is passed for both visitor arguments.
        AnnotationRuleUtil.validate(context, ModifierTypeInfos.GLOBAL, VISITOR, VISITOR);
    }

    public void validate(FieldContext context) {
        FieldInfo field = context.getFieldInfo();
        // Enum-typed fields are exempt; otherwise a deprecated field type is an error unless the
        // field itself carries the deprecated annotation.
        if (field.getType().getUnitType() != UnitType.ENUM &&
            field.getType().accept(IsTypeDeprecated.get()) &&
            !field.getModifiers().has(AnnotationTypeInfos.DEPRECATED)) {
            context.addNodeError(
                I18nSupport.getLabel(
                    "global.deprecate.if.type.deprecated",
                    field.getType()
                )
            );
        }
    }

    public void validate(TypeContext context) {
        // no validation to perform on the class level
    }
}
