/*
 * AST node for cond ? a : b. validate validates all three parts and picks a common type for the
 * two branches. emit runs the condition's jump, emits each branch converted to that common type,
 * and joins both paths at an exit label.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TernaryExpression extends Expression {
    private final Location loc;
    private final Condition condition;
    private final Expression trueExpression;
    private final Expression falseExpression;

    public TernaryExpression(AstNode definingNode, Expr.TernaryExpr expr) {
        super(definingNode);
        loc = Locations.from(expr);
        // The condition is wrapped so that it can provide the label jumped to when it fails.
        condition = new StandardCondition(this, expr.condition);
        trueExpression = AstNodeFactory.create(this, expr.trueExpr);
        falseExpression = AstNodeFactory.create(this, expr.falseExpr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            condition.traverse(visitor, scope);
            trueExpression.traverse(visitor, scope);
            falseExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        condition.validate(symbols, scope);
        trueExpression.validate(symbols, scope);
        falseExpression.validate(symbols, scope);

        // One invalid part marks the whole expression invalid, so getTernaryType only sees
        // resolved types.
        if (scope.getErrors().isInvalid(condition, trueExpression, falseExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo commonType = getTernaryType(
                trueExpression.getType(),
                falseExpression.getType());

        // A null result means that neither branch type can be assigned to the other.
        if (commonType == null) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("incompatible.ternary.expression.types",
                            falseExpression.getType(),
                            trueExpression.getType()));
        } else {
            setType(commonType);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Both branches finish at exit; the true branch skips past the false code with GOTO.
        Label exit = new Label();
        // The condition gets the emitter and returns the label taken when it is false; the true
        // branch follows directly after it.
        Label falseLabel = condition.getFalseLabel(emitter);

        trueExpression.emit(emitter);
        // Each branch is converted to the ternary's type, so both paths leave the same type on the
        // stack at exit.
        TypeConversion.emit(loc, emitter, trueExpression.getType(), getType());
        emitter.emitJump(loc, Opcodes.GOTO, exit);

        emitter.emit(falseLabel);
        falseExpression.emit(emitter);
        TypeConversion.emit(loc, emitter, falseExpression.getType(), getType());

        emitter.emit(exit);
    }

    /**
     * The checks run in a fixed order: equivalent types, then false assignable to true, then true
     * assignable to false. When each type can be assigned to the other, the true type wins.
     */
    private TypeInfo getTernaryType(TypeInfo trueExpressionType, TypeInfo falseExpressionType) {
        // A conditional expression's type, if valid, can be any of...
        if (TypeInfoEquivalence.isEquivalent(trueExpressionType, falseExpressionType)) {
            // The types are the same.
            return trueExpressionType;
        }

        // Assignability is judged from the defining type, so accessibility of that type can affect
        // the result.
        if (Distance.get().canAssign(getDefiningType(), falseExpressionType, trueExpressionType)) {
            // The false type can be assigned to the true type
            return trueExpressionType;
        }

        if (Distance.get().canAssign(getDefiningType(), trueExpressionType, falseExpressionType)) {
            // The true type can be assigned to the false type
            return falseExpressionType;
        }

        return null;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
