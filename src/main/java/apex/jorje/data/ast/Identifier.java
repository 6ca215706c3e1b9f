package apex.jorje.data.ast;

import apex.jorje.data.Location;

/**
 * A name as written in the source, with its location.
 */
public final class Identifier {
    public final Location loc;
    public final String value;

    public Identifier(Location loc, String value) {
        this.loc = loc;
        this.value = value;
    }

    /**
     * Same effect as the constructor. It matches the _Name factory style used by the other node
     * classes.
     */
    public static Identifier _Identifier(Location loc, String value) {
        return new Identifier(loc, value);
    }
}
