package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * FROM and its entities; the first names the queried SObject type, the others are relationship
 * paths.
 */
public final class FromClause {
    public final Location loc;
    public final List<FromExpr> exprs;

    public FromClause(Location loc, List<FromExpr> exprs) {
        this.loc = loc;
        this.exprs = exprs;
    }

    public static FromClause _FromClause(Location loc, List<FromExpr> exprs) {
        return new FromClause(loc, exprs);
    }
}
