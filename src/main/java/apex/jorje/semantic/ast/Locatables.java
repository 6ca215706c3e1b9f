/*
 * Null-tolerant location lookup: getLoc returns the item's own location, or Locations.NONE when
 * given null, so callers need no null check.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.common.SfdcCalled;

@SfdcCalled
public final class Locatables {
    private Locatables() {
    }

    public static Location getLoc(Locatable loc) {
        return loc == null ? Locations.NONE : loc.getLoc();
    }
}
