package apex.jorje.data.sosl;

import apex.jorje.data.Location;

/**
 * WITH DIVISION = 'value'; value is the text between the quotes.
 */
public final class WithDivisionClause {
    public final Location loc;
    public final String value;

    public WithDivisionClause(Location loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    public static WithDivisionClause _WithDivisionClause(Location loc, String value) {
        return new WithDivisionClause(loc, value);
    }
}
