/*
 * Checks Version's ordering comparisons and its two numberings: an internal integer such as 188
 * and an external decimal such as 30.0. V146 maps to 9.0.
 */
package apex.jorje.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void versionsAreOrderedOldestFirst() {
        assertTrue(Version.V146.isLessThan(Version.V148));
        assertTrue(Version.V160.isLessThanOrEqual(Version.V160));
        assertTrue(Version.V188.isGreaterThan(Version.V186));
        assertTrue(Version.V174.isGreaterThanOrEqual(Version.V174));
        assertTrue(Version.MIN.isLessThan(Version.COMPILER_RELEASE));
        assertTrue(Version.COMPILER_RELEASE.isLessThan(Version.CURRENT));
        // CURRENT must be the last declared constant, after COMPILER_RELEASE and MIN.
        assertEquals(Version.CURRENT, Version.values()[Version.values().length - 1]);
    }

    @Test
    void mapsInternalAndExternalNumbers() {
        assertEquals(Version.V188, Version.fromInternal(188));
        assertEquals(30.0, Version.V188.getExternal());
        assertEquals(9.0, Version.V146.getExternal());
        assertEquals(Version.V160, Version.fromExternal(16.0));
        // A number with no matching constant gives null rather than an exception. 187 lies between
        // V186 and V188.
        assertNull(Version.fromInternal(187));
        assertNull(Version.fromExternal(99.0));
    }
}
