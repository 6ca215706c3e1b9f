package apex.jorje.data.soql;

import apex.jorje.data.ast.Expr;

/**
 * A bind, :expr, an Apex expression inside a query. The printers print it as written and record the
 * expression in the PrintContext.
 */
public final class BindExpr {
    /**
     * An Apex expression from the ast package, not a query value.
     */
    public final Expr expr;

    public BindExpr(Expr expr) {
        this.expr = expr;
    }

    public static BindExpr _BindExpr(Expr expr) {
        return new BindExpr(expr);
    }
}
