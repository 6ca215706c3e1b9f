package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.Visibility;

/**
 * Ensure that the variable can be loaded. This entails making sure the visibility validates
 * correctly. And for load only fields, that validateContext is correct.
 */
public class VariableValidateLoadVisitor implements VariableVisitor<Boolean> {
    private final VariableValidator validator;

    /**
     * Use create, which fixes the check type to a read by the caller.
     */
    private VariableValidateLoadVisitor(VariableValidator validator) {
        this.validator = validator;
    }

    public static VariableValidateLoadVisitor create(
            SymbolResolver symbols, ValidationScope scope, AstNode node) {
        return new VariableValidateLoadVisitor(
                new VariableValidator(symbols, scope, node, Visibility.CheckType.CALLER_READ));
    }

    @Override
    public Boolean visit(LocalInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(StandardFieldInfo info, Context context) {
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(StandardPropertyInfo info, Context context) {
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }

    @Override
    public Boolean visit(TriggerFieldInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(TriggerPropertyInfo info, Context context) {
        return validator.validateVisibility(info);
    }

    @Override
    public Boolean visit(SObjectFieldInfo info, Context context) {
        // SObject fields are checked only for foreign-key references, not for visibility.
        return validator.validateNonFkReference(info, context);
    }

    @Override
    public Boolean visit(SObjectListPeelInfo info, Context context) {
        // This check should match the check for when the info is created.
        return info.getVariable().accept(this, context);
    }

    @Override
    public Boolean visit(DynamicFieldInfo info, Context context) {
        // Reported as an error here so the emit visitor, which skips a missing emitter, never sees
        // such a load.
        if (info.getLoadEmitter() == null) {
            // We can't allow dynamic fields without a codegen implementation to be loaded from.
            validator.illegalLoad(info, context);
            return false;
        }
        // Visibility is checked before context; if it fails, the context check does not run.
        return validator.validateVisibility(info) && validator.validateContext(info, context);
    }
}
