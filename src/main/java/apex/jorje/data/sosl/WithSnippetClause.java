/*
 * Holds the snippet target length; an empty Optional means SNIPPET was written without one, and a
 * present Integer is kept as given.
 */
package apex.jorje.data.sosl;

import java.util.Optional;

/**
 * WITH SNIPPET with its optional target length.
 */
public final class WithSnippetClause {
    public final Optional<Integer> targetLength;

    public WithSnippetClause(Optional<Integer> targetLength) {
        this.targetLength = targetLength;
    }

    public static WithSnippetClause _WithSnippetClause(Optional<Integer> targetLength) {
        return new WithSnippetClause(targetLength);
    }
}
