/*
 * Wraps a single UsingExpr, which holds the scope name, for the USING part of a query.
 */
package apex.jorje.data.soql;

/**
 * USING SCOPE name.
 */
public final class SoqlUsingClause {
    public final UsingExpr expr;

    public SoqlUsingClause(UsingExpr expr) {
        this.expr = expr;
    }

    public static SoqlUsingClause _SoqlUsingClause(UsingExpr expr) {
        return new SoqlUsingClause(expr);
    }
}
