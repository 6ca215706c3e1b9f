/*
 * Checks ordering, equality and range membership of two-part versions, built directly from their
 * major and minor numbers.
 */
package apex.jorje.semantic.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StructuredVersionTest {
    @Test
    void comparesMajorThenMinor() {
        // Minor parts compare as numbers, not as text: 2 is below 10, and a larger major wins
        // whatever the minor is.
        assertTrue(new StructuredVersion(1, 2).compareTo(new StructuredVersion(1, 10)) < 0);
        assertTrue(new StructuredVersion(2, 0).compareTo(new StructuredVersion(1, 10)) > 0);
        assertEquals(new StructuredVersion(1, 2), new StructuredVersion(1, 2));
        final StructuredVersionRange range = new StructuredVersionRange(new StructuredVersion(1, 0), new StructuredVersion(2, 0));
        // The upper bound 2.0 counts as inside the range, and 2.1 lies outside it.
        assertTrue(range.within(new StructuredVersion(2, 0)));
        assertFalse(range.within(new StructuredVersion(2, 1)));
    }
}
