/*
 * Wraps a nested expression and forwards traversal, validation, emission, location and options to
 * the single inner expression, built from the parse node's inner expr with this wrapper as its
 * parent. Validation copies the inner type and its invalid state onto the wrapper, so callers see
 * the same type and error status as the unwrapped expression.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class NestedExpression extends Expression {
    private final Expression expression;

    public NestedExpression(AstNode definingNode, Expr.NestedExpr expr) {
        super(definingNode);
        this.expression = AstNodeFactory.create(this, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The visitor is never called on the wrapper itself, only on the inner expression.
        expression.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        // Invalidity of the inner expression is propagated so checks on this node see the failure.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        }
        // The type is copied even when the inner expression is invalid.
        setType(expression.getType());
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return expression.getLoc();
    }

    @Override
    public void setOptions(ExpressionOptions options) {
        // Both nodes get the same options, because emission runs entirely on the inner expression.
        super.setOptions(options);
        expression.setOptions(options);
    }
}
