/*
 * Checks that I18nSupport.getLabel fills message templates with its arguments, and that every
 * message key used in the main sources resolves to a message. The second test scans each .java
 * file under src/main/java with a regex for literal keys. It adds two keys that never appear as
 * literals, then looks each key up with dummy arguments.
 */
package apex.jorje.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import apex.jorje.data.ast.Identifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class I18nSupportTest {
    /**
     * Group 1 captures the first string-literal argument of getLabel or I18nSupplier.create. A key
     * passed any other way is not matched, so such keys must be added to the set by hand.
     */
    private static final Pattern LABEL_CALL =
            Pattern.compile("(?:getLabel|I18nSupplier\\s*\\.\\s*create)\\(\\s*\"([^\"]+)\"");

    @Test
    void formatsArgumentsAsText() {
        // Numbers and identifiers print as plain text: 1000 has no grouping separator and the
        // Identifier prints as its name, foo.
        assertEquals("Type Map takes 2 type arguments, found 1000",
                I18nSupport.getLabel("invalid.parameterized.type.count", "Map", 2, 1000));
        assertEquals("Variable does not exist: foo",
                I18nSupport.getLabel("variable.does.not.exist", new Identifier(null, "foo")));
        assertThrows(MissingResourceException.class, () -> I18nSupport.getLabel("no.such.key"));
    }

    /** Every key the sources pass has a message; the two keys ParentTableCalculator passes through a variable too. */
    @Test
    void everyKeyInTheSourcesHasAMessage() throws IOException {
        final Set<String> keys = new TreeSet<>(Set.of("invalid.super.type", "invalid.interface"));
        // The relative path resolves against the working directory, so the test must run from the
        // project root.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (final Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                final Matcher matcher = LABEL_CALL.matcher(Files.readString(file));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                }
            }
        }
        // The floor of 100 keys makes a broken regex or a wrong path fail, instead of scanning
        // nothing and passing.
        assertFalse(keys.size() < 100, "scan found too few keys: " + keys.size());
        // Four dummy arguments cover templates with up to four placeholders. A key with no message
        // throws MissingResourceException, which fails the test.
        keys.forEach(key -> assertFalse(I18nSupport.getLabel(key, "a", "b", "c", "d").isEmpty(), key));
    }
}
