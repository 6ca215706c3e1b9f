/*
 * Handles `new Map<K, V>()`, `new Map<K, V>(map)` and `new Map<Id, SObject>(rows)`. The parent
 * class chooses the constructor from the argument; here the kind check is map types only.
 * Traversal visits the argument only when one exists.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

/**
 * `new Map<K, V>()`, `new Map<K, V>(map)` or `new Map<Id, SObject>(rows)`.
 */
public class NewMapInitExpression extends CollectionInit {

    public NewMapInitExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewMapInit x) {
        super(definingNode, expr.loc, x.type, x.expr, CollectionTypeInfoUtil::isMap);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The argument is traversed only when the visitor accepts this node and there is one;
        // visitEnd runs regardless.
        if (visitor.visit(this, scope) && argument != null) {
            argument.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }
}
