/*
 * Turns lists into strings, either one string per element or one joined string, calling toString
 * or a caller's function on each element in list order.
 */
package apex.jorje.semantic.common.iterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

public final class LessStrings {
    private LessStrings() {}

    public static <T> List<String> toString(List<T> values) {
        List<String> builder = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            // A null element throws NullPointerException here.
            builder.add(values.get(i).toString());
        }

        return Collections.unmodifiableList(builder);
    }

    public static <T> String toString(List<T> values, StringJoiner joiner) {

        return toString(values, Object::toString, joiner);
    }

    public static <T> String toString(
            List<? extends T> values, Function<? super T, String> function, StringJoiner joiner) {

        for (int i = 0; i < values.size(); i++) {
            // The caller's joiner is filled in place, so elements it already holds stay ahead of
            // these.
            joiner.add(function.apply(values.get(i)));
        }

        return joiner.toString();
    }

    public static <T> String toStringWithSizing(
            List<? extends T> values,
            Function<? super T, String> function,
            String delimiter,
            String prefix,
            String suffix) {
        // A first pass sums the exact length so the builder never grows; for ["a", "bc"] with ",
        // ", "[" and "]", size is 1 + 2 + 2 + 1 + 1 = 7, matching "[a, bc]". The function runs
        // twice per element, so it must return the same string each time.
        int size = 0;

        for (int i = 0; i < values.size(); i++) {
            if (i != 0) {
                size += delimiter.length();
            }

            size += function.apply(values.get(i)).length();
        }

        size += prefix.length() + suffix.length();

        StringBuilder builder = new StringBuilder(size);

        builder.append(prefix);

        for (int i = 0; i < values.size(); i++) {
            if (i != 0) {
                builder.append(delimiter);
            }

            builder.append(function.apply(values.get(i)));
        }

        builder.append(suffix);

        return builder.toString();
    }
}
