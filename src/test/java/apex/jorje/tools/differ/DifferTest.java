/*
 * Runs Differ end to end. Apex sources in a temporary src directory are compiled, and the class
 * files are compared with gold class files from an earlier run. sourceWithGold makes that gold by
 * letting a first run fail for lack of gold files, then moving the class files it left in NEW into
 * the gold directory. The tests then check the exit code, the printed report, and which class
 * files the run leaves behind.
 */
package apex.jorje.tools.differ;

import apex.jorje.semantic.common.util.FileUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DifferTest {
    /**
     * This is the directory where the run leaves new class files. The tests move gold from it and
     * check it for leftovers.
     */
    private static final Path NEW = FileUtil.get().resolve("");

    /** Writes the class as the only source and makes its gold from a first run, as the README says. */
    private static Path sourceWithGold(final Path dir, final String name, final String body) throws Exception {
        final Path src = Files.createDirectories(dir.resolve("src"));
        // The body is wrapped in a public class named after the file.
        Files.writeString(src.resolve(name + ".apex"), "public class " + name + " {\n" + body + "\n}\n");
        final Path gold = Files.createDirectories(dir.resolve("gold"));
        // Without gold files javap stops the run, and the new class files stay.
        assertThrows(IOException.class, () -> Differ.run(src.toString(), gold.toString()));
        try (var files = Files.list(NEW)) {
            // Files are matched by name prefix, so inner classes such as DifferSame$Inner.class
            // are moved too.
            for (final Path file : files.filter(f -> f.getFileName().toString().startsWith(name)).toList()) {
                Files.move(file, gold.resolve(file.getFileName()));
            }
        }
        return gold;
    }

    @Test
    void sameSourceHasNoDifferencesAndLeavesNoFiles(@TempDir final Path dir) throws Exception {
        final Path gold = sourceWithGold(dir, "DifferSame", "public String m() { return 'a'; }\npublic class Inner { }");
        assertTrue(Files.exists(gold.resolve("DifferSame$Inner.class")));
        // Exit code 0 means no differences. The class files that matched are removed from NEW.
        assertEquals(0, Differ.run(dir.resolve("src").toString(), gold.toString()));
        assertFalse(Files.exists(NEW.resolve("DifferSame.class")));
        assertFalse(Files.exists(NEW.resolve("DifferSame$Inner.class")));
    }

    @Test
    void changedMethodIsReportedAndItsFileStays(@TempDir final Path dir) throws Exception {
        final Path gold = sourceWithGold(dir, "DifferChanged", "public String m() { return 'a'; }\npublic Integer n() { return 1; }");
        Files.writeString(dir.resolve("src/DifferChanged.apex"),
                "public class DifferChanged {\npublic String m() { return 'b'; }\npublic Integer n() { return 1; }\n}\n");
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        // The report goes to System.out, so the output is captured here. The finally block
        // restores the stream even if the assertion fails.
        System.setOut(new PrintStream(out, true));
        try {
            // Exit code 1 means differences were found.
            assertEquals(1, Differ.run(dir.resolve("src").toString(), gold.toString()));
        } finally {
            System.setOut(stdout);
        }
        final String report = out.toString();
        assertTrue(report.contains("New: " + NEW.resolve("DifferChanged.class")), report);
        // Only m, whose constant changed, is listed. The unchanged n does not appear.
        assertTrue(report.contains("public java.lang.String m();") && !report.contains(" n();"), report);
        // The differing file is left behind. deleteIfExists both cleans it up and proves that it
        // was there.
        assertTrue(Files.deleteIfExists(NEW.resolve("DifferChanged.class")));
    }

    @Test
    void verifyLoadsClassAndExceptionThenFindsNoDifferences(@TempDir final Path dir) throws Exception {
        // The exception source is written before sourceWithGold, so the first run compiles both
        // classes.
        Files.createDirectories(dir.resolve("src"));
        Files.writeString(dir.resolve("src/DifferVerifiedException.apex"), "public class DifferVerifiedException extends Exception { }\n");
        // The prefix DifferVerified also matches DifferVerifiedException.class, so gold for the
        // exception is made in the same step.
        final Path gold = sourceWithGold(dir, "DifferVerified", "public void m() { throw new DifferVerifiedException('x'); }");
        // --verify comes before the two paths. With it, the run also loads the class and the
        // exception it throws, and still finds no differences.
        assertEquals(0, Differ.run("--verify", dir.resolve("src").toString(), gold.toString()));
    }
}
