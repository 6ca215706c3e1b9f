/*
 * Wraps another Initializer so its computation runs at most once, via double-checked locking on a
 * volatile flag; later calls return the stored value and ignore their argument.
 */
package apex.jorje.semantic.common.initializer;

/** A thread-safe {@link Initializer} whose computation is run only once. */
class MemoizingInitializer<T, I> implements Initializer<T, I> {
    private Initializer<T, I> initializer;
    private volatile boolean initialized;
    private T value;

    MemoizingInitializer(Initializer<T, I> initializer) {
        assert initializer != null;
        this.initializer = initializer;
    }

    @Override
    public T get(I arg) {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    value = initializer.get(arg);
                    // Written after value, so any thread that reads the flag as true also sees
                    // value; if get throws, the flag stays false and a later call retries.
                    initialized = true;
                    initializer = null;
                    return value;
                }
            }
        }

        return value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : "Initializers.memoize(" + initializer + ")";
    }
}
