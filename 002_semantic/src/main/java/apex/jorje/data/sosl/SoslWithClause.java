package apex.jorje.data.sosl;

import apex.jorje.data.Location;

import java.util.Optional;

/**
 * A WITH clause of a search that has no class of its own: an option, with a value (the text
 * between the quotes) for PRICEBOOKID and METADATA.
 */
public final class SoslWithClause {
    public final Location loc;
    public final Option option;
    public final Optional<String> value;

    public SoslWithClause(Location loc, Option option, Optional<String> value) {
        this.loc = loc;
        this.option = option;
        this.value = value;
    }

    public static SoslWithClause _SoslWithClause(Location loc, Option option, Optional<String> value) {
        return new SoslWithClause(loc, option, value);
    }

    /**
     * The options of such a WITH clause.
     */
    public enum Option {
        PRICEBOOKID,
        METADATA,
        USER_MODE,
        SYSTEM_MODE
    }
}
