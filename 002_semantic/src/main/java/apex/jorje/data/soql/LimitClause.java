package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * LIMIT count.
 */
public final class LimitClause {
    public final Location loc;
    public final NumberClause value;

    public LimitClause(Location loc, NumberClause value) {
        this.loc = loc;
        this.value = value;
    }

    public static LimitClause _LimitClause(Location loc, NumberClause value) {
        return new LimitClause(loc, value);
    }
}
