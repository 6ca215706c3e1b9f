/*
 * Tests the two pairing iterators: EqualPairIterator pairs elements by position and fails with
 * IllegalStateException when the lengths differ, while NotEqualPairIterator runs to the end of the
 * longer side and fills the missing side with null.
 */
package apex.jorje.semantic.common.iterator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PairIteratorTest {
    @Test
    void equalIteratorPairsByPositionAndRejectsUnequalLengths() {
        final List<String> joined = new ArrayList<>();
        EqualPairIterator.iterable(List.of("a", "b"), List.of(1, 2)).forEach(p -> joined.add(p.left + p.right));
        assertEquals(List.of("a1", "b2"), joined);
        assertThrows(IllegalStateException.class,
                () -> EqualPairIterator.iterable(List.of("a"), List.of(1, 2)).forEach(p -> { }));
    }

    @Test
    void notEqualIteratorPadsTheShorterSideWithNull() {
        final List<Pair<String, Integer>> pairs = new ArrayList<>();
        // With one left element and two right ones, the second pair has a null left side and 2 on
        // the right.
        NotEqualPairIterator.iterable(List.of("a"), List.of(1, 2)).forEach(pairs::add);
        assertEquals(2, pairs.size());
        assertNull(pairs.get(1).left);
        assertEquals(2, pairs.get(1).right);
    }
}
