package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * SCOPE name, the filter scope of a USING clause.
 */
public final class UsingExpr {
    public final Location loc;
    public final FieldIdentifier scope;

    public UsingExpr(Location loc, FieldIdentifier scope) {
        this.loc = loc;
        this.scope = scope;
    }

    public static UsingExpr _UsingExpr(Location loc, FieldIdentifier scope) {
        return new UsingExpr(loc, scope);
    }
}
