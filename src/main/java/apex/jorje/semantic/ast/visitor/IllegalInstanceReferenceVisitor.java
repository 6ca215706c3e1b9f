/*
 * Walks every node of a subtree and, on leaving each one, marks it invalid in the scope's errors
 * with the illegal.instance.reference label when it names this, super, an instance field or an
 * instance method without a qualifier. The visitor keeps no state of its own. Each finding goes
 * straight to the scope, so one walk can report several nodes.
 */
package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.services.I18nSupport;

/**
 * Checks the arguments of a this(...) or super(...) call, which run before the object exists: they
 * may not use this, super, or an instance field or method reached without a qualifier.
 */
public class IllegalInstanceReferenceVisitor extends AstVisitor<ValidationScope> {

    @Override
    protected boolean defaultVisit() {
        // Returning true makes the walk enter every node type that has no hook here, so references
        // nested anywhere inside the arguments are still reached.
        return true;
    }

    @Override
    public void visitEnd(ThisVariableExpression node, ValidationScope scope) {
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.reference", "this"));
    }

    @Override
    public void visitEnd(SuperVariableExpression node, ValidationScope scope) {
        scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.instance.reference", "super"));
    }

    @Override
    public void visitEnd(VariableExpression node, ValidationScope scope) {
        // Only unqualified names (context NONE) are checked. A static field, a variable that is
        // not a field, or a qualified name passes.
        if (node.getReferenceExpression().getContext() == IdentifierContext.NONE
                && node.getVariable() instanceof FieldInfo
                && !node.getVariable().getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(node,
                    I18nSupport.getLabel("illegal.instance.reference", node.getIdentifier().value));
        }
    }

    @Override
    public void visitEnd(MethodCallExpression node, ValidationScope scope) {
        // The null check skips calls whose method did not resolve. Calls that resolve to a
        // constructor or to a static method are not flagged.
        if (node.getMethod() != null
                && node.getReferenceExpression().getContext() == IdentifierContext.NONE
                && !node.getMethod().isConstructor()
                && !node.getMethod().getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(node,
                    I18nSupport.getLabel("illegal.instance.reference", node.getMethodName()));
        }
    }
}
