package apex.jorje.semantic.common.initializer;

/** Helper class for generating {@link Initializer} instances. */
public final class Initializers {

    private Initializers() {}

    /** Returns a {@code T}-returning {@code initializer} that memoizes its first value. */
    public static <T, I> Initializer<T, I> memoize(Initializer<T, I> initializer) {
        // An initializer that already memoizes is returned as is, so wrapping twice never adds a
        // second lock and cache.
        return initializer instanceof MemoizingInitializer
                ? initializer
                : new MemoizingInitializer<>(initializer);
    }

    /** Returns a {@code T}-returning initializer of the provided {@code value}. */
    public static <T, I> Initializer<T, I> ofInstance(T value) {
        return new OfInstanceInitializer<>(value);
    }
}
