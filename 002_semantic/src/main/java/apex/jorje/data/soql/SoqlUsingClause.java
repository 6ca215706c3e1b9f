package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * USING SCOPE name.
 */
public final class SoqlUsingClause {
    public final Location loc;
    public final UsingExpr expr;

    public SoqlUsingClause(Location loc, UsingExpr expr) {
        this.loc = loc;
        this.expr = expr;
    }

    public static SoqlUsingClause _SoqlUsingClause(Location loc, UsingExpr expr) {
        return new SoqlUsingClause(loc, expr);
    }
}
