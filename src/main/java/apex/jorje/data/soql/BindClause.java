package apex.jorje.data.soql;

import java.util.List;

/**
 * A list of binds. The queries of the grammar have no clause of this kind, so the parser builds
 * none; it exists for PrinterFactory.bindPrinter().
 */
public final class BindClause {
    /**
     * Binds in the order given; the constructor accepts any list, even an empty one.
     */
    public final List<BindExpr> exprs;

    public BindClause(List<BindExpr> exprs) {
        this.exprs = exprs;
    }
}
