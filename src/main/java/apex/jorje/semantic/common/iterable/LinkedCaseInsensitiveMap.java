package apex.jorje.semantic.common.iterable;

import java.util.LinkedHashMap;

/** A {@link CaseInsensitiveMap} that iterates in insertion order. */
public class LinkedCaseInsensitiveMap<V> extends CaseInsensitiveMap<V> {
    public LinkedCaseInsensitiveMap() {
        // Order is that of the first insertion of each lower-cased key. Putting an existing key
        // again keeps its position.
        super(new LinkedHashMap<>());
    }
}
