package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * WHEN type THEN fields.
 */
public final class WhenExpr {
    public final Location loc;
    public final WhenOp op;
    public final List<FieldIdentifier> identifiers;

    public WhenExpr(Location loc, WhenOp op, List<FieldIdentifier> identifiers) {
        this.loc = loc;
        this.op = op;
        this.identifiers = identifiers;
    }

    public static WhenExpr _WhenExpr(Location loc, WhenOp op, List<FieldIdentifier> identifiers) {
        return new WhenExpr(loc, op, identifiers);
    }
}
