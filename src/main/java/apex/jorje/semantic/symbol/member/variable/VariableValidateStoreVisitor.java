/*
 * Decides whether a store into each variable kind is allowed, returning false on refusal, with
 * reasons reported through a VariableValidator built for CALLER_WRITE visibility. Checks are
 * joined with &&, so evaluation stops at the first failing check, and the checks after it never
 * run or report. Stores into list peels are always refused, and stores into dynamic fields are
 * refused when they have no store emitter.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.visibility.Visibility;

/**
 * Ensure that a variable store is valid. Make sure the visibility validates correctly, final
 * fields and properties aren't reassigned, and check the context correctly.
 */
public class VariableValidateStoreVisitor implements VariableVisitor<Boolean> {
    private final VariableValidator validator;

    private VariableValidateStoreVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    public static VariableValidateStoreVisitor create(
            SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateStoreVisitor(
                new VariableValidator(symbols, scope, node, Visibility.CheckType.CALLER_WRITE));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        // The final-field check runs first, so reassigning a final field is reported even when
        // visibility would also fail; the enum check comes last.
        return validator.validateFinalField(info, context)
                && validator.validateVisibility(info)
                && validator.validateContext(info, context)
                && validateEnumStore(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validator.validateFinalProperty(info, context)
                && validator.validateVisibility(info)
                && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return validator.validateFinalField(info, context) && validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return validator.validateFinalProperty(info, context) && validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        // The field's own validateStore runs before the static and foreign-key checks, and a
        // static SObject field is always refused.
        if (!info.validateStore(validator, context)) {
            return false;
        }
        if (info.getModifiers().has(ModifierTypeInfos.STATIC)) {
            validator.illegalStore(info, context);
            return false;
        }
        return validator.validateNonFkReference(info, context);
    }

    @Override
    public Boolean visit(SObjectListPeelInfo info, Context context) {
        // You can't store into peeled off lists, it doesn't make sense.
        validator.illegalStore(info, context);
        return false;
    }

    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        if (info.getStoreEmitter() == null) {
            validator.illegalStore(info, context);
            return false;
        }
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    /**
     * Any field whose defining type is an enum unit is refused, whatever its modifiers, and
     * illegalStore records the reason.
     */
    private boolean validateEnumStore(StandardFieldInfo info, Context context) {
        if (info.getDefiningType().getUnitType() == UnitType.ENUM) {
            validator.illegalStore(info, context);
            return false;
        }

        return true;
    }
}
