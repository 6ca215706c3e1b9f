package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.Optional;

/**
 * modifier set, with a body or without one (set;).
 */
public final class PropertySetter {
    public final Location loc;
    /**
     * At most one modifier, unlike the modifier lists on declarations.
     */
    public final Optional<Modifier> modifier;
    /**
     * Test isPresent to tell set; from a setter with a body.
     */
    public final Optional<Stmnt> stmnt;

    public PropertySetter(Location loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }
}
