package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * ORDER BY and its keys.
 */
public final class OrderByClause {
    public final Location loc;
    public final List<OrderByExpr> exprs;

    public OrderByClause(Location loc, List<OrderByExpr> exprs) {
        this.loc = loc;
        this.exprs = exprs;
    }

    public static OrderByClause _OrderByClause(Location loc, List<OrderByExpr> exprs) {
        return new OrderByClause(loc, exprs);
    }
}
