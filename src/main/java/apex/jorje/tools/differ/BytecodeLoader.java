/*
 * Turns the normalized javap -verbose lines of one class into a map from each member's header line
 * to its body, so that two builds can be compared member by member. createMemberMap first has
 * createConstantPool read the constant pool entries and their line range. It then walks the
 * remaining lines from index 3, skipping that range and splitting blocks at blank lines, "}" and
 * "Constant pool:". Pool references such as "#12" are removed from ordinary lines. Lines after an
 * annotation marker instead go through a template built from the pool entries. The class also
 * gives the old and new path of each class file.
 */
package apex.jorje.tools.differ;

import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.common.util.StringUtil;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class BytecodeLoader {

    private final Debugger debugger;
    /**
     * Directory holding the old class files, resolved against the FileUtil directory from the path
     * given to the constructor.
     */
    private final Path dirPath;

    BytecodeLoader(final Debugger debugger, final String path) {
        this.debugger = debugger;
        dirPath = FileUtil.get().resolve(path);
        debugger.log("dirPath: " + dirPath);
    }

    /**
     * Old class files live under dirPath, new files in the FileUtil directory, both under the
     * file name as given ("Outer$Inner.class").
     */
    public Path getOldFilePath(final String className) {
        return dirPath.resolve(className);
    }

    public Path getNewFilePath(final String className) {
        return FileUtil.get().resolve(className);
    }

    /**
     * Entries are the lines after "Constant pool:" up to the first "{". Each is split on single
     * spaces and its first token maps to its last, so "#7 = Class #8 // Foo" gives "#7" -> "Foo".
     */
    private ConstantPoolMap createConstantPool(final List<String> lines) {
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        boolean isConstantPool = false;
        int start = -1;
        int end = -1;
        for (int i = 3; i < lines.size(); i++) {
            // signifies end of the constant pool
            if (lines.get(i).equals("{")) {
                end = i;
                break;
            }
            if (isConstantPool) {
                final Iterable<String> s = Splitter.on(" ").split(lines.get(i));
                if (Iterables.size(s) < 2) {
                    throw new IllegalStateException("constant pool is messed up: "+lines.get(i));
                }
                final String value = Iterables.getLast(s);
                
                // Anonymous class numbering can change between builds, so all anonymous
                // class references are mapped to the same value.
                if (value.startsWith("sfdc://anon/Anonymous")) {
                    builder.put(Iterables.get(s, 0), "sfdc://anon/Anonymous");
                } else {
                    builder.put(Iterables.get(s, 0), value);
                }
            }

            // The header check comes after entry parsing, so the "Constant pool:" line itself is
            // never read as an entry.
            if (lines.get(i).equals("Constant pool:")) {
                isConstantPool = true;
                start = i;
            }
        }

        // If either marker is missing, or "{" is met before the header, an index stays at -1 and
        // this throws.
        if (start < 0 || end < 0) {
            throw new IllegalStateException("constant pool is messed up");
        }
        // ImmutableMap.Builder.build throws if two pool lines share the same first token.
        return new ConstantPoolMap(builder.build(), start, end);
    }

    Map<String, List<String>> createMemberMap(final List<String> lines) {
        final ImmutableMap.Builder<String, List<String>> memberMap = ImmutableMap.builder();
        final ConstantPoolMap constantPool = createConstantPool(lines);
        final StringUtil.Template template = new StringUtil.Template(constantPool.map, CONSTANT);
        debugger.log("<");
        // skips 3 preamble lines
        for (int i = 3; i < lines.size(); i++) {
            boolean isAnnotation = false;

            if (lines.get(i).isEmpty()) {
                continue;
            }
            if (lines.get(i).equals("}")) {
                continue;
            }
            // Skips the pool from its header line through the "{" line, both inclusive.
            if (constantPool.start <= i && i <= constantPool.end) {
                continue;
            }
            // The header line becomes the key and, since the inner loop starts at i, also the
            // first body line.
            final String key = lines.get(i);
            final List<String> body = Lists.newArrayList();
            // Reads until a blank line, "}" or "Constant pool:"; the outer loop's i++ then steps
            // past that terminator.
            for (; (i < lines.size()) && !lines.get(i).isEmpty() && 
                   !lines.get(i).equals("}") && !lines.get(i).equals("Constant pool:"); 
                 i++) {
                // Once this marker is seen, every later line in the block is treated as annotation
                // text; the marker line itself is not kept.
                if (lines.get(i).equals("RuntimeVisibleAnnotations:")) {
                    isAnnotation = true;
                } else {
                    if (isAnnotation) {
                        // Replace constant pool references with their values
                        body.add(template.match(lines.get(i)));
                    } else {
                        // Strip constant pool references
                        body.add(lines.get(i).replaceAll("(#[0-9]+)", ""));
                    }
                }
            }
            debugger.log(key);
            // build() below throws if two members share the same header line.
            memberMap.put(key, body);
        }
        debugger.log(">");
        return memberMap.build();
    }

    private static final Pattern CONSTANT = Pattern.compile("(#\\d+)");
    /**
     * Pool entries together with the line indexes of the "Constant pool:" header (start) and the
     * closing "{" (end).
     */
    private static class ConstantPoolMap {
        private final Map<String, String> map;
        private final int start;
        private final int end;

        public ConstantPoolMap(final Map<String, String> map, final int start, final int end) {
            this.map = map;
            this.start = start;
            this.end = end;
        }
    }
}
