package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * The type named after WHEN.
 */
public final class WhenOp {
    public final Location loc;
    public final FieldIdentifier identifier;

    public WhenOp(Location loc, FieldIdentifier identifier) {
        this.loc = loc;
        this.identifier = identifier;
    }

    public static WhenOp _WhenOp(Location loc, FieldIdentifier identifier) {
        return new WhenOp(loc, identifier);
    }
}
