package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * HAVING condition.
 */
public final class HavingClause {
    public final Location loc;
    public final WhereExpr expr;

    public HavingClause(Location loc, WhereExpr expr) {
        this.loc = loc;
        this.expr = expr;
    }

    public static HavingClause _HavingClause(Location loc, WhereExpr expr) {
        return new HavingClause(loc, expr);
    }
}
