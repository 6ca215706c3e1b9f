package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * Walks a type and then its chain of super types, nearest first, ending at the first type without
 * a super type. Interfaces are not visited.
 */
public class SuperTypeIterable implements Iterable<TypeInfo> {
    private final TypeInfo type;

    public SuperTypeIterable(final TypeInfo type) {
        this.type = type;
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new AbstractIterator<TypeInfo>() {
            // Each iterator starts again at type, so the iterable can be walked more than once.
            private TypeInfo next = type;

            @Override
            protected TypeInfo computeNext() {
                // A null starting type gives an empty walk.
                if (next == null) {
                    return endOfData();
                }
                final TypeInfo current = next;
                // Reads one step ahead, before current is returned.
                next = current.parents().superType();
                return current;
            }
        };
    }
}
