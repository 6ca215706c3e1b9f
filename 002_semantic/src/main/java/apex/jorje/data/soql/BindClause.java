package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * A list of binds. The queries of the grammar have no clause of this kind, so the parser builds
 * none; it exists for PrinterFactory.bindPrinter().
 */
public final class BindClause {
    public final Location loc;
    public final List<BindExpr> exprs;

    public BindClause(Location loc, List<BindExpr> exprs) {
        this.loc = loc;
        this.exprs = exprs;
    }
}
