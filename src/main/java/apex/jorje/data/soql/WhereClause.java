/*
 * Wraps the root condition of a WHERE clause; any nesting of AND, OR and NOT lives inside that
 * WhereExpr.
 */
package apex.jorje.data.soql;

/**
 * WHERE condition.
 */
public final class WhereClause {
    public final WhereExpr expr;

    public WhereClause(WhereExpr expr) {
        this.expr = expr;
    }

    public static WhereClause _WhereClause(WhereExpr expr) {
        return new WhereClause(expr);
    }
}
