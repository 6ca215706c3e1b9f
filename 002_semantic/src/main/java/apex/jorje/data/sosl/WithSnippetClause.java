package apex.jorje.data.sosl;

import apex.jorje.data.Location;

import java.util.Optional;

/**
 * WITH SNIPPET with its optional target length.
 */
public final class WithSnippetClause {
    public final Location loc;
    public final Optional<Integer> targetLength;

    public WithSnippetClause(Location loc, Optional<Integer> targetLength) {
        this.loc = loc;
        this.targetLength = targetLength;
    }

    public static WithSnippetClause _WithSnippetClause(Location loc, Optional<Integer> targetLength) {
        return new WithSnippetClause(loc, targetLength);
    }
}
