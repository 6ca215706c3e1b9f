/*
 * Wraps a nested expression used as a store target, forwarding traversal, validation, emission,
 * location and options to one inner expression made by AstNodeFactory.createStore. After
 * validation the wrapper takes the inner expression's type and is marked invalid whenever the
 * inner one is, so it behaves like the unwrapped store expression.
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

public class NestedStoreExpression extends Expression {
    private final Expression expression;

    public NestedStoreExpression(AstNode definingNode, Expr.NestedExpr expr) {
        super(definingNode);
        // The inner node gets definingNode as its defining node, not this wrapper.
        this.expression = AstNodeFactory.createStore(definingNode, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Only the inner expression is visited; the wrapper is never passed to the visitor.
        expression.traverse(visitor, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);

        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
        }

        // The type is copied whether or not the inner expression validated.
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
        super.setOptions(options);
        // The inner expression does the emitting, so it needs the same options as the wrapper.
        expression.setOptions(options);
    }
}
