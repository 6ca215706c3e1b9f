package apex.jorje.semantic.common.iterable;

import com.google.common.collect.Iterables;
import com.google.common.collect.ObjectArrays;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

/** Utility methods for {@link List Lists} and arrays. */
public final class MoreLists {

    private MoreLists() {}

    /** Returns a list containing {@code elem} prepended to {@code rest}. */
    public static <T> List<T> concat(T elem, List<T> rest) {
        return new SinglePrependList<>(elem, rest);
    }

    /** Returns a new array containing {@code elem} inserted into the front of {@code rest}. */
    public static <T> T[] concat(T elem, T[] rest, Class<T> type) {
        // The array is built with type as its runtime component type. For elem "a" and rest ["b",
        // "c"], the result is ["a", "b", "c"] with length 3.
        T[] result = ObjectArrays.newArray(type, rest.length + 1);
        result[0] = elem;
        System.arraycopy(rest, 0, result, 1, rest.length);
        return result;
    }

    public static <T> T[][] expand(T[] array, Class<T> clazz) {
        // Builds an array with array.length rows of one slot each, so [a, b] becomes [[a], [b]].
        final T[][] expand = (T[][]) Array.newInstance(clazz, array.length, 1);
        for (int i = 0; i < array.length; i++) {
            expand[i][0] = array[i];
        }
        return expand;
    }

    @SafeVarargs
    public static <T> T[][] to2dArray(
            Class<T> clazz,
            Collection<? extends T>... data) {

        // Joins all collections in argument order into one array, then puts each element in its
        // own one-element row.
        return expand(Iterables.toArray(
                Iterables.concat(data),
                clazz), clazz);
    }
}
