package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.Optional;

/**
 * modifier get, with a body or without one (get;).
 */
public final class PropertyGetter {
    public final Location loc;
    /**
     * At most one modifier, unlike the modifier lists on declarations.
     */
    public final Optional<Modifier> modifier;
    /**
     * Test isPresent to tell get; from a getter with a body.
     */
    public final Optional<Stmnt> stmnt;

    public PropertyGetter(Location loc, Optional<Modifier> modifier, Optional<Stmnt> stmnt) {
        this.loc = loc;
        this.modifier = modifier;
        this.stmnt = stmnt;
    }
}
