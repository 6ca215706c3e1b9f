package apex.jorje.semantic.common.iterator;

import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * Walks two iterables in step, pairing elements by position, until both are used up. Once the
 * shorter side runs out, its place in each pair is null.
 */
public final class NotEqualPairIterator<L, R> extends AbstractIterator<Pair<L, R>> {
    private final Iterator<? extends L> left;
    private final Iterator<? extends R> right;

    private NotEqualPairIterator(final Iterator<? extends L> left, final Iterator<? extends R> right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Iterable<Pair<L, R>> iterable(final Iterable<? extends L> left, final Iterable<? extends R> right) {
        // Each call to iterator asks both iterables for fresh iterators.
        return () -> new NotEqualPairIterator<>(left.iterator(), right.iterator());
    }

    @Override
    protected Pair<L, R> computeNext() {
        if (!left.hasNext() && !right.hasNext()) {
            return endOfData();
        }
        // A side that yields null also gives null here, so a null in a pair does not prove that
        // side ran out.
        return new Pair<>(left.hasNext() ? left.next() : null, right.hasNext() ? right.next() : null);
    }
}
