package apex.jorje.semantic.common.initializer;

/** Computes a {@code T} from an argument of type {@code I}, such as a table from its owning type. */
@FunctionalInterface
public interface Initializer<T, I> {
    /**
     * Can be supplied as a lambda or method reference, since it has one abstract method.
     */
    T get(I arg);
}
