package apex.jorje.data.errors;

import apex.jorje.data.Location;

import java.util.Optional;

/**
 * A token the parser did not expect, and what it expected instead when it knows.
 */
public final class SyntaxError {
    public final Location loc;
    public final String unexpected;
    /**
     * Empty when the parser cannot say what it expected, so messages must not assume an
     * expectation.
     */
    public final Optional<String> expected;

    public SyntaxError(Location loc, String unexpected, Optional<String> expected) {
        this.loc = loc;
        this.unexpected = unexpected;
        this.expected = expected;
    }

    public static SyntaxError _SyntaxError(Location loc, String unexpected, Optional<String> expected) {
        return new SyntaxError(loc, unexpected, expected);
    }
}
