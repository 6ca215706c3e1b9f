/*
 * Passes the location, the set type, the optional source expression and a set-type check to
 * CollectionInit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

/**
 * `new Set<T>()` or `new Set<T>(collection)`.
 */
public class NewSetInitExpression extends CollectionInit {

    public NewSetInitExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetInit x) {
        super(definingNode, expr.loc, x.type, x.expr, CollectionTypeInfoUtil::isSet);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // argument is null for `new Set<T>()`, so it is traversed only when present; visitEnd
        // always runs.
        if (visitor.visit(this, scope) && argument != null) {
            argument.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
