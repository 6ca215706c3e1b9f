package apex.jorje.tools.differ;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BytecodeDecompilerTest {
    private static final BytecodeLoader LOADER = new BytecodeLoader(new Debugger(Debugger.Debugging.OFF), "gold");

    @Test
    void memberMapStripsPoolReferencesAndResolvesAnnotations() {
        // The lines before "Compiled from", the constant pool, the braces and the blank line do
        // not appear in the result. Every other line is filed under the latest member header, such
        // as "public int m();".
        final Map<String, List<String>> members = LOADER.createMemberMap(List.of(
                "Classfile /tmp/diff/Foo.class",
                "Last modified Dec 12, 2026; size 315 bytes",
                "SHA-256 checksum 0123",
                "Compiled from \"Foo.apex\"",
                "public class Foo",
                "this_class: #7 // Foo",
                "Constant pool:",
                "#7 = Class #8 // Foo",
                "#8 = Utf8 Foo",
                "#9 = Utf8 sfdc://anon/Anonymous3",
                "#15 = Utf8 Ljava/lang/Deprecated;",
                "{",
                "public int m();",
                "0: ldc #8 // String Foo",
                "2: ireturn",
                "RuntimeVisibleAnnotations:",
                "0: #15()",
                "1: #9",
                "",
                "public Foo();",
                "0: return",
                "}",
                "SourceFile: \"Foo.apex\""));
        // A plain reference like #7 is removed, which leaves two spaces before the // comment. The
        // annotation lines instead get the Utf8 text of #15 and #9. The trailing 3 of Anonymous3
        // is dropped.
        assertEquals(Map.of(
                "Compiled from \"Foo.apex\"", List.of("Compiled from \"Foo.apex\"", "public class Foo", "this_class:  // Foo"),
                "public int m();", List.of("public int m();", "0: ldc  // String Foo", "2: ireturn",
                        "0: Ljava/lang/Deprecated;()", "1: sfdc://anon/Anonymous"),
                "public Foo();", List.of("public Foo();", "0: return"),
                "SourceFile: \"Foo.apex\"", List.of("SourceFile: \"Foo.apex\"")), members);
    }

    @Test
    void combinedOutputIsSplitPerClassFile() throws Exception {
        // Each block starts at a Classfile line and is keyed by the file name alone. So /y/C.class
        // replaces the earlier /x/diff/C.class, which leaves 3 entries.
        final Map<String, List<String>> files = BytecodeDecompiler.splitCombinedDecompiledOutput(List.of(
                "Classfile /x/diff/A.class", "a",
                "Classfile /x/diff/A$B.class", "b",
                "Classfile /x/diff/C.class", "c1",
                "Classfile /y/C.class", "c2"));
        assertEquals(3, files.size());
        // The A block ends with its own line "a", not with the header of the next file.
        assertEquals("a", files.get("A.class").get(files.get("A.class").size() - 1));
        assertEquals(List.of("Classfile /x/diff/A$B.class", "b"), files.get("A$B.class"));
        assertEquals(List.of("Classfile /y/C.class", "c2"), files.get("C.class"));
        // Input made of a single header line with no content throws.
        assertThrows(Exception.class, () -> BytecodeDecompiler.splitCombinedDecompiledOutput(List.of("Classfile /x/A.class")));
    }

    @Test
    void javapOutputOfACompiledClassLoadsIntoMembers(@TempDir final Path dir) throws Exception {
        final Path source = Files.writeString(dir.resolve("Foo.java"),
                "public class Foo {\n  @Deprecated\n  public int m() {\n    return 7;\n  }\n}\n");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));

        final List<String> lines = BytecodeDecompiler.decompileAllClasses(Map.of("Foo", List.of("Foo.class")), dir);
        assertTrue(lines.get(0).startsWith("Classfile ") && lines.get(0).endsWith("/Foo.class"), lines.get(0));
        // Every output line is trimmed and has no tabs or runs of spaces.
        assertTrue(lines.stream().allMatch(l -> l.equals(l.trim()) && !l.contains("  ") && !l.contains("\t")));

        final List<String> m = LOADER.createMemberMap(BytecodeDecompiler.splitCombinedDecompiledOutput(lines).get("Foo.class"))
                .get("public int m();");
        assertTrue(m.containsAll(List.of("0: bipush 7", "line 4: 0", "0: Ljava/lang/Deprecated;()")), String.valueOf(m));

        // A class file name that does not exist in the directory raises IOException.
        assertThrows(IOException.class, () -> BytecodeDecompiler.decompileAllClasses(Map.of("Foo", List.of("Missing.class")), dir));
    }
}
