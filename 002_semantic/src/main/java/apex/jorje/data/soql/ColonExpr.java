package apex.jorje.data.soql;

import apex.jorje.data.Location;

/**
 * A relative date with a number, such as LAST_N_DAYS:5.
 */
public final class ColonExpr {
    public final Location loc;
    public final String name;
    public final int value;

    public ColonExpr(Location loc, String name, int value) {
        this.loc = loc;
        this.name = name;
        this.value = value;
    }

    public static ColonExpr _ColonExpr(Location loc, String name, int value) {
        return new ColonExpr(loc, name, value);
    }
}
