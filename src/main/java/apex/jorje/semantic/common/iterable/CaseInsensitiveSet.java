/*
 * A HashSet of strings that stores each element lowercased and interned, and lowercases the
 * argument of contains and remove, so adding "Foo" makes contains("FOO") true; iteration yields
 * the lowercased forms.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.services.MyInterner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CaseInsensitiveSet extends HashSet<String> {
    /** Returns a new builder of a new set. */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean contains(Object o) {
        // Non-String arguments are never members, so this returns false rather than throwing.
        return o instanceof String && super.contains(((String) o).toLowerCase());
    }

    @Override
    public boolean add(String string) {
        // A null string throws NullPointerException here, from toLowerCase.
        return super.add(MyInterner.intern(string.toLowerCase()));
    }

    @Override
    public boolean remove(Object o) {
        return o instanceof String ? super.remove(((String) o).toLowerCase()) : false;
    }

    @Override
    public boolean addAll(Collection<? extends String> collection) {
        boolean retValue = false;
        for (String string : collection) {
            // Each element goes through add so it is lowercased; the result is true if any element
            // was new.
            retValue |= add(string);
        }
        return retValue;
    }

    public static class Builder {
        private final Set<String> set = new CaseInsensitiveSet();

        public Builder add(String value) {
            set.add(value);
            return this;
        }

        public Builder addAll(Collection<String> values) {
            set.addAll(values);
            return this;
        }

        public Set<String> build() {
            return Collections.unmodifiableSet(set);
        }
    }
}
