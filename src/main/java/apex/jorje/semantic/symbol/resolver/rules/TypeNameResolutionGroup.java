/*
 * Pairs one part count with an ordered list of resolve rules. The list is copied into an
 * unmodifiable list when the group is built, so later changes to the passed array do not reach it.
 */
package apex.jorje.semantic.symbol.resolver.rules;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The rules, in the order tried, for type names of one number of parts.
 */
public class TypeNameResolutionGroup {
    private final int numParts;
    private final List<TypeNameResolveRule> rules;

    TypeNameResolutionGroup(int numParts, TypeNameResolveRule... rules) {
        this.numParts = numParts;
        // ImmutableList.copyOf throws on a null element, so every rule passed must be non-null.
        this.rules = ImmutableList.copyOf(rules);
    }

    public int getNumParts() {
        return numParts;
    }

    public List<TypeNameResolveRule> getRules() {
        return rules;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("numParts", numParts).add("rules", rules).toString();
    }
}
