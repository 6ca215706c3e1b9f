package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * WHERE condition.
 */
public final class WhereClause {
    public final Location loc;
    public final WhereExpr expr;

    public WhereClause(Location loc, WhereExpr expr) {
        this.loc = loc;
        this.expr = expr;
    }

    public static WhereClause _WhereClause(Location loc, WhereExpr expr) {
        return new WhereClause(loc, expr);
    }
}
