package apex.jorje.semantic.common.iterator;

/** Two values side by side, read through the public fields. */
public final class Pair<L, R> {
    public final L left;
    public final R right;

    /**
     * Either value may be null. No equals or hashCode is defined, so pairs compare by identity.
     */
    public Pair(final L left, final R right) {
        this.left = left;
        this.right = right;
    }
}
