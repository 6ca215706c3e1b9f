package apex.jorje.data.soql;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;

/**
 * A bind, :expr, an Apex expression inside a query. The printers replace it by a placeholder and
 * record the expression in the PrintContext.
 */
public final class BindExpr {
    public final Location loc;
    public final Expr expr;

    public BindExpr(Location loc, Expr expr) {
        this.loc = loc;
        this.expr = expr;
    }

    public static BindExpr _BindExpr(Location loc, Expr expr) {
        return new BindExpr(loc, expr);
    }
}
