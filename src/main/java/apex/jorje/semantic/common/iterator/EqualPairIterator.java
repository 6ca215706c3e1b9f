package apex.jorje.semantic.common.iterator;

import com.google.common.base.Preconditions;
import com.google.common.collect.AbstractIterator;

import java.util.Iterator;

/**
 * Walks two iterables in step, pairing elements by position. Both sides must have the same
 * length: running out on one side before the other throws.
 */
public final class EqualPairIterator<L, R> extends AbstractIterator<Pair<L, R>> {
    private final Iterator<? extends L> left;
    private final Iterator<? extends R> right;

    private EqualPairIterator(final Iterator<? extends L> left, final Iterator<? extends R> right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Iterable<Pair<L, R>> iterable(final Iterable<? extends L> left, final Iterable<? extends R> right) {
        // Each call to iterator asks both iterables for fresh iterators.
        return () -> new EqualPairIterator<>(left.iterator(), right.iterator());
    }

    @Override
    protected Pair<L, R> computeNext() {
        // Also checked at the end. After the shared pairs are returned, a longer side throws
        // IllegalStateException.
        Preconditions.checkState(left.hasNext() == right.hasNext(), "iterables differ in length");
        return left.hasNext() ? new Pair<>(left.next(), right.next()) : endOfData();
    }
}
