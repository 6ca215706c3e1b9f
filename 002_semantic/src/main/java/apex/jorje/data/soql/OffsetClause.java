package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * OFFSET count.
 */
public final class OffsetClause {
    public final Location loc;
    public final NumberClause value;

    public OffsetClause(Location loc, NumberClause value) {
        this.loc = loc;
        this.value = value;
    }

    public static OffsetClause _OffsetClause(Location loc, NumberClause value) {
        return new OffsetClause(loc, value);
    }
}
