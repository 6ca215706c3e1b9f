/*
 * Holds the ORDER BY keys; each is a plain field or a DISTANCE call with its own direction and
 * nulls ordering.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * ORDER BY and its keys.
 */
public final class OrderByClause {
    public final List<OrderByExpr> exprs;

    public OrderByClause(List<OrderByExpr> exprs) {
        this.exprs = exprs;
    }

    public static OrderByClause _OrderByClause(List<OrderByExpr> exprs) {
        return new OrderByClause(exprs);
    }
}
