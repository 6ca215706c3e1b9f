/*
 * Wraps a fixed value, possibly null, as an Initializer whose get ignores its argument and returns
 * that value each time.
 */
package apex.jorje.semantic.common.initializer;

class OfInstanceInitializer<T, I> implements Initializer<T, I> {
    private final T value;

    OfInstanceInitializer(T value) {
        this.value = value;
    }

    @Override
    public T get(I type) {
        return value;
    }

    @Override
    public String toString() {
        return "Initializers.ofInstance(" + value + ")";
    }
}
