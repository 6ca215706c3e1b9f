package apex.jorje.semantic.symbol.resolver.rules;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Represents the order in which to apply {@link TypeNameResolveRule}s. A rule
 * is a way to resolve a name occurring in different contexts in various ways.
 */
public class TypeNameResolutionOrder {
    /**
     * groups.get(i) holds the rules for names of i + 1 parts; the constructor enforces this.
     */
    private final List<TypeNameResolutionGroup> groups;

    /**
     * A null group throws NullPointerException and a misplaced part count throws
     * IllegalStateException, so an order cannot skip a part count.
     */
    TypeNameResolutionOrder(TypeNameResolutionGroup... groups) {
        this.groups = ImmutableList.copyOf(groups);

        // Enforce that group at i has a matching number of parts 'i'
        for (int i = 0; i < groups.length; i++) {
            Preconditions.checkNotNull(groups[i]);
            int expected = i + 1;
            Preconditions.checkState(
                    expected == groups[i].getNumParts(),
                    "Incorrect number of parts: " + groups[i] + " has " + groups[i].getNumParts() +
                            " but was provided for " + expected);
        }
    }

    /**
     * numParts is 1-based. Out-of-range values are caught only when assertions are on; otherwise
     * groups.get throws.
     */
    public TypeNameResolutionGroup getRule(int numParts) {
        assert numParts > 0 : "num of parts is less than 1: " + numParts;
        assert hasRule(numParts) : "no group for the number of parts: " + numParts;
        return groups.get(numParts - 1);
    }

    public boolean hasRule(int numParts) {
        assert numParts > 0 : "num of parts is less than 1: " + numParts;
        return numParts <= groups.size();
    }

    /**
     * The longest name, in parts, this order can resolve.
     */
    public int size() {
        return groups.size();
    }
}
