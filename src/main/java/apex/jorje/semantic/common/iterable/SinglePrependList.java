package apex.jorje.semantic.common.iterable;

import java.util.AbstractList;
import java.util.List;

/** A read-only view of one element followed by the elements of a list; later changes to the list show. */
public class SinglePrependList<T> extends AbstractList<T> {
    private final T first;
    private final List<? extends T> rest;

    public SinglePrependList(final T first, final List<? extends T> rest) {
        this.first = first;
        this.rest = rest;
    }

    @Override
    public T get(final int index) {
        // Index 0 is first, and index i above 0 reads rest at i - 1. For example, index 3 reads
        // rest.get(2).
        return index == 0 ? first : rest.get(index - 1);
    }

    @Override
    public int size() {
        // Never below 1, even when rest is empty.
        return rest.size() + 1;
    }
}
