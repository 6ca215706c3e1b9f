/*
 * Passes the written values, a set-type check and SetMethods::add to CollectionLiteral, which
 * handles the shared literal logic.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.SetMethods;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

/**
 * `new Set<T>{a, b}`.
 */
public class NewSetLiteralExpression extends CollectionLiteral {

    public NewSetLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewSetLiteral x) {
        super(definingNode, expr.loc, x.type, x.values, CollectionTypeInfoUtil::isSet, SetMethods::add, true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Values are traversed in the order written, and only when visit returns true.
        if (visitor.visit(this, scope)) {
            for (Expression value : values) {
                value.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }
}
