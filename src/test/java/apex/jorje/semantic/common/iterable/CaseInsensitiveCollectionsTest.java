/*
 * Checks the case-insensitive collections. The map treats keys that differ only in case as one
 * entry, and its builder makes a map that refuses put. The linked variant keeps insertion order,
 * and the list matches contains regardless of case while keeping the spelling it was given.
 */
package apex.jorje.semantic.common.iterable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CaseInsensitiveCollectionsTest {
    @Test
    void mapsIgnoreCaseOfKeys() {
        final Map<String, Integer> map = new CaseInsensitiveMap<>();
        map.put("Foo", 1);
        // "FOO" overwrites "Foo", leaving one entry whose value is 2.
        map.put("FOO", 2);
        assertEquals(1, map.size());
        assertEquals(2, map.get("foo"));
        assertTrue(map.containsKey("fOo"));

        final Map<String, Integer> built = CaseInsensitiveMap.<Integer>builder().put("Bar", 3).build();
        assertEquals(3, built.get("BAR"));
        assertThrows(UnsupportedOperationException.class, () -> built.put("x", 1));
    }

    @Test
    void linkedMapKeepsInsertionOrder() {
        final Map<String, Integer> map = new LinkedCaseInsensitiveMap<>();
        for (final String key : List.of("c", "A", "b")) {
            // Each value is the map's size before its insert, so keys c, A and b get 0, 1 and 2,
            // and a lookup of "a" finds 1.
            map.put(key, map.size());
        }
        assertEquals(List.of(0, 1, 2), List.copyOf(map.values()));
        assertEquals(1, map.get("a"));
    }

    @Test
    void listContainsIgnoresCaseAndKeepsSpelling() {
        final List<String> list = new CaseInsensitiveList();
        list.add("Tee");
        assertTrue(list.contains("TEE"));
        assertEquals("Tee", list.get(0));
    }
}
