/*
 * Wraps the HAVING condition, a WhereExpr like a WHERE condition; GroupByClause holds it as
 * optional.
 */
package apex.jorje.data.soql;

/**
 * HAVING condition.
 */
public final class HavingClause {
    public final WhereExpr expr;

    public HavingClause(WhereExpr expr) {
        this.expr = expr;
    }

    public static HavingClause _HavingClause(WhereExpr expr) {
        return new HavingClause(expr);
    }
}
