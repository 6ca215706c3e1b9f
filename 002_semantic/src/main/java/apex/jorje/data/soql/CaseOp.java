package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * The polymorphic field that TYPEOF looks at.
 */
public final class CaseOp {
    public final Location loc;
    public final FieldIdentifier identifier;

    public CaseOp(Location loc, FieldIdentifier identifier) {
        this.loc = loc;
        this.identifier = identifier;
    }

    public static CaseOp _CaseOp(Location loc, FieldIdentifier identifier) {
        return new CaseOp(loc, identifier);
    }
}
