/*
 * Handles list literals. The parent class validates each value and emits the construction and
 * adds; here it is given the list kind check and the add method that leaves no result. Traversal
 * covers each value in order.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

/**
 * `new List<T>{a, b}` or `new T[]{a, b}`.
 */
public class NewListLiteralExpression extends CollectionLiteral {

    public NewListLiteralExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewListLiteral x) {
        // With addNoReturn and false, nothing remains on the stack after each add, so nothing is
        // popped.
        super(definingNode, expr.loc, x.type, x.values, CollectionTypeInfoUtil::isList, ListMethods::addNoReturn, false);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Values are traversed in source order, and only when the visitor accepts this node.
        if (visitor.visit(this, scope)) {
            for (Expression value : values) {
                value.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }
}
