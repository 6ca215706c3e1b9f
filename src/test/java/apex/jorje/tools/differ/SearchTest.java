/*
 * Checks that the binary and iterative searches in Search agree, returning the index of an equal
 * element or else its insertion point. It also checks their ends, and that Offset.checkPos
 * compares positions after subtracting recorded positions lying below each.
 */
package apex.jorje.tools.differ;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchTest {
    private static final List<Integer> LIST = List.of(2, 5, 9, 14, 20);
    // {value, index of the equal element or the insertion point}
    private static final int[][] EXPECTED = {{1, 0}, {2, 0}, {6, 2}, {14, 3}, {20, 4}, {21, 5}};

    @Test
    void searchesGiveTheEqualElementOrTheInsertionPoint() {
        // For example, 6 lies between 5 and 9, so every call expects 2, whatever start index the
        // three-argument binary search gets.
        for (final int[] e : EXPECTED) {
            assertEquals(e[1], Search.binarySearch(LIST, e[0], 0, LIST.size()), "binary " + e[0]);
            assertEquals(e[1], Search.iterativeSearch(LIST, e[0], 0), "iterative " + e[0]);
            for (int index = 0; index < LIST.size(); index++) {
                assertEquals(e[1], Search.binarySearch(LIST, e[0], index), "binary from " + index + ": " + e[0]);
            }
        }
    }

    @Test
    void searchEnds() {
        // An empty list yields 0, and a start index of -1 also yields 0.
        assertEquals(0, Search.iterativeSearch(List.<Integer>of(), 5, 0));
        assertEquals(0, Search.binarySearch(List.<Integer>of(), 5, 0));
        assertEquals(0, Search.iterativeSearch(LIST, 21, -1));
        assertEquals(0, Search.binarySearch(LIST, 21, -1));
        assertEquals(5, Search.iterativeSearch(LIST, 1, 5));
        assertEquals(5, Search.binarySearch(LIST, 1, 5));
        // the iterative search only scans forward from its index
        assertEquals(2, Search.iterativeSearch(LIST, 1, 2));
        assertEquals(4, Search.iterativeSearch(LIST, 15, 4));
    }

    @Test
    void checkPosSubtractsTheWidePositionsBelowEachValue() {
        final Offset offset = new Offset();
        // With new position 4 recorded, checkPos(10, 11) holds because 11 minus one recorded
        // position below it is 10, while checkPos(4, 4) subtracts nothing.
        offset.incrementNew(4);
        assertTrue(offset.checkPos(10, 11));
        assertTrue(offset.checkPos(4, 4));
        assertTrue(offset.checkPos(3, 3));
        assertFalse(offset.checkPos(10, 10));
        assertFalse(offset.checkPos(3, 4));
        // Old position 8 now reduces the first argument: for checkPos(6, 7), 6 stays 6 and 7
        // becomes 6.
        offset.incrementOld(8);
        assertTrue(offset.checkPos(10, 10));
        assertTrue(offset.checkPos(6, 7));
        assertFalse(offset.checkPos(9, 11));
    }
}
