package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * ELSE fields, the fields of the types no WHEN names.
 */
public final class ElseExpr {
    public final Location loc;
    public final List<FieldIdentifier> identifiers;

    public ElseExpr(Location loc, List<FieldIdentifier> identifiers) {
        this.loc = loc;
        this.identifiers = identifiers;
    }

    public static ElseExpr _ElseExpr(Location loc, List<FieldIdentifier> identifiers) {
        return new ElseExpr(loc, identifiers);
    }
}
