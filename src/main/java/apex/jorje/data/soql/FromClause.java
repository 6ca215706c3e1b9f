package apex.jorje.data.soql;

import java.util.List;

/**
 * FROM and its entities; the first names the queried SObject type, the others are relationship
 * paths.
 */
public final class FromClause {
    /**
     * Order matters: index 0 is the SObject type, later entries are relationship paths.
     */
    public final List<FromExpr> exprs;

    public FromClause(List<FromExpr> exprs) {
        this.exprs = exprs;
    }

    public static FromClause _FromClause(List<FromExpr> exprs) {
        return new FromClause(exprs);
    }
}
