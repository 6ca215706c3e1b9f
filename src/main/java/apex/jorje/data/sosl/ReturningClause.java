/*
 * Holds the objects named after RETURNING, one ReturningExpr each, in the order given; the list
 * reference is stored without a copy.
 */
package apex.jorje.data.sosl;

import java.util.List;

/**
 * RETURNING and the objects a search returns.
 */
public final class ReturningClause {
    public final List<ReturningExpr> exprs;

    public ReturningClause(List<ReturningExpr> exprs) {
        this.exprs = exprs;
    }

    public static ReturningClause _ReturningClause(List<ReturningExpr> exprs) {
        return new ReturningClause(exprs);
    }
}
