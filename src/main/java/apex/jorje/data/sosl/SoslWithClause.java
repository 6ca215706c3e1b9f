package apex.jorje.data.sosl;

import java.util.Optional;

/**
 * A WITH clause of a search that has no class of its own: an option, with a value (the text
 * between the quotes) for PRICEBOOKID and METADATA.
 */
public final class SoslWithClause {
    public final Option option;
    /**
     * Empty for USER_MODE and SYSTEM_MODE. The constructor does not check that an option and its
     * value match, so the caller keeps that pairing.
     */
    public final Optional<String> value;

    public SoslWithClause(Option option, Optional<String> value) {
        this.option = option;
        this.value = value;
    }

    public static SoslWithClause _SoslWithClause(Option option, Optional<String> value) {
        return new SoslWithClause(option, value);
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
