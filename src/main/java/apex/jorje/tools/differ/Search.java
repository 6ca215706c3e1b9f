/*
 * Finds in an ascending list the index of a value, or the index where it would be inserted.
 * iterativeSearch steps forward from a start index. The three-argument binarySearch probes a given
 * index and then narrows to one side. The ranged binarySearch halves a range whose upper bound may
 * equal the list size.
 */
package apex.jorje.tools.differ;

import java.util.List;

class Search {

    /**
     * Example: on [1, 3, 5] from index 0 this gives 2 for 4, 2 for 5 and 3 for 9; an empty list or
     * a negative index gives 0.
     */
    public static <T> int iterativeSearch(final List<? extends Comparable<T>> list, final T value, final int index) {
        if (list.isEmpty() || index < 0) {
            return 0;
        }

        // index is past the end of the list
        if (index >= list.size()) {
            return list.size();
        }

        int lastCompare = list.get(index).compareTo(value);
        for (int i = index; i < list.size() - 1; i++) {
            if (lastCompare == 0) {
                return i;
            } else if (lastCompare > 0) {
                return i;
            } else {
                final int nextCompare = list.get(i + 1).compareTo(value);
                if (nextCompare > 0) {
                    return i + 1;
                } else {
                    lastCompare = nextCompare;
                }
            }
        }

        // Reached when the scan hits the last element: returns the size if the value is larger
        // than every element, otherwise the last index.
        return lastCompare < 0 ? list.size() : list.size() - 1;
    }

    public static <T> int binarySearch(final List<? extends Comparable<T>> list, final T value, final int index) {
        if (list.isEmpty() || (index < 0)) {
            return 0;
        }

        // index is past the end of the list
        if (index >= list.size()) {
            return list.size();
        }

        final int compare = list.get(index).compareTo(value);
        if (compare > 0) {
            // When index is 0 this searches the empty range 0..-1, which returns 0.
            return binarySearch(list, value, 0, index - 1);
        } else if (compare < 0) {
            return binarySearch(list, value, index + 1, list.size());
        }

        return index;
    }

    public static <T> int binarySearch(final List<? extends Comparable<T>> list, final T value, final int min, final int max) {
        assert min > -1 : "min is less than 0";
        assert max <= list.size() : "max is greater than the list size";

        // An empty range returns min, the insertion point.
        if (max < min) {
            return min;
        }

        // Example: on [1, 3, 5] for 4 over 0..3, this probes index 1, then index 2, then the empty
        // range 2..1, and returns 2.
        final int mid = (min + max) / 2;
        // index is past the end of the list
        if (mid >= list.size()) {
            // mid reaches the size only when max equals the size, which means the value is above
            // every element.
            return list.size();
        }

        final int compare = list.get(mid).compareTo(value);
        if (compare > 0) {
            return binarySearch(list, value, min, mid - 1);
        } else if (compare < 0) {
            return binarySearch(list, value, mid + 1, max);
        }

        return mid;
    }
}
