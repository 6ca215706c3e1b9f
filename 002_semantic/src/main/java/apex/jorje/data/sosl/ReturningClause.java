package apex.jorje.data.sosl;

import apex.jorje.data.Location;

import java.util.List;

/**
 * RETURNING and the objects a search returns.
 */
public final class ReturningClause {
    public final Location loc;
    public final List<ReturningExpr> exprs;

    public ReturningClause(Location loc, List<ReturningExpr> exprs) {
        this.loc = loc;
        this.exprs = exprs;
    }

    public static ReturningClause _ReturningClause(Location loc, List<ReturningExpr> exprs) {
        return new ReturningClause(loc, exprs);
    }
}
