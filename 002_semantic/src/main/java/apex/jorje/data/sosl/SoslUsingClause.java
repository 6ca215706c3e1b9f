package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;

/**
 * USING LISTVIEW = name.
 */
public final class SoslUsingClause {
    public final Location loc;
    public final Identifier listView;

    public SoslUsingClause(Location loc, Identifier listView) {
        this.loc = loc;
        this.listView = listView;
    }

    public static SoslUsingClause _SoslUsingClause(Location loc, Identifier listView) {
        return new SoslUsingClause(loc, listView);
    }
}
