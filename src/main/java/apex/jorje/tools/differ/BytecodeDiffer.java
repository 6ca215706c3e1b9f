package apex.jorje.tools.differ;

import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.CheckClassAdapter;

class BytecodeDiffer {
    private final BytecodeLoader loader;
    private final Debugger debugger;
    /**
     * Names of files that showed any mismatch, gathered across every diff call on this instance;
     * cleanUp leaves these files on disk.
     */
    private final Set<String> failedFileNames;

    private BytecodeDiffer(final Debugger debugger, final BytecodeLoader loader) {
        this.debugger = debugger;
        this.loader = loader;
        this.failedFileNames = Sets.newHashSet();
    }

    /**
     * Names come out depth first, each outer class before its inner classes, e.g. Outer.class then
     * Outer$Inner.class.
     */
    public static List<String> flatten(final List<CompilationOutput> outputs) throws Exception {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        flatten(outputs, builder);
        return builder.build();
    }

    private static void flatten(final Collection<CompilationOutput> outputs, final ImmutableList.Builder<String> builder) throws Exception {
        for (final CompilationOutput output : outputs) {
            final TypeInfo type = output.getType();
            // Keeps only the last segment of the bytecode name, e.g. "a/b/Outer$Inner" gives
            // "Outer$Inner", so outputs that share a last segment are written to the same file,
            // the later one replacing the earlier.
            final String name = Iterables.getLast(Splitter.on("/").split(type.getBytecodeName()));
            assert !name.contains("/");
            Files.write(FileUtil.get().resolve(name + Constants.CLASS_EXTENSION), output.getBytes());
            builder.add(name + Constants.CLASS_EXTENSION);
            flatten(output.getInnerOutputs().values(), builder);
        }
    }

    public static BytecodeDiffer create(final Debugger.Debugging debugging, final String path) {
        final Debugger debugger = new Debugger(debugging);
        final BytecodeLoader loader = new BytecodeLoader(debugger, path);
        return new BytecodeDiffer(debugger, loader);
    }

    /**
     * Defines all classes in the system class loader before checking any of them with ASM's
     * CheckClassAdapter. Each check's report is printed to standard error, even when empty. A name
     * already defined in that loader makes defineClass fail, which surfaces as a RuntimeException.
     */
    public void verify(final List<CompilationOutput> outputs) {

        for (final CompilationOutput output : outputs) {
            defineClass(output.getType().getApexName(), output.getBytes());
        }

        for (final CompilationOutput output : outputs) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            CheckClassAdapter.verify(new ClassReader(output.getBytes()), false, pw);
            System.err.println(sw.toString());
        }
    }

    /**
     * Calls the protected ClassLoader.defineClass(String, byte[], int, int) through reflection on
     * the system class loader, passing the whole array (offset 0, full length) as the class bytes.
     */
    private Class defineClass(final String name, final byte[] b) {
        try {
            final ClassLoader loader = ClassLoader.getSystemClassLoader();
            final Class cls = Class.forName("java.lang.ClassLoader");
            final java.lang.reflect.Method method = cls.getDeclaredMethod("defineClass",
                    new Class[]{String.class, byte[].class, int.class, int.class});
            // Protected method invocation
            method.setAccessible(true);
            try {
                final Object[] args = new Object[]{name, b, Integer.valueOf(0), Integer.valueOf(b.length)};
                return (Class) method.invoke(loader, args);
            } finally {
                // Accessibility is reset in finally, so it is restored whether or not defineClass
                // throws.
                method.setAccessible(false);
            }
        } catch (final Exception x) {
            throw new RuntimeException(x);
        }
    }

    /**
     * Each file name gets a fresh CodeBlockDiffer whose kind depends on the debugging mode, and a
     * name absent from either map passes null down. The result joins with newlines the path header
     * and diff text of each file that differs, and is empty when every file matches.
     */
    public String diff(final List<String> fileRoots,
                       final Map<String, List<String>> fileNameToNewDecompiledContentsMap,
                       final Map<String, List<String>> fileNameToOldDecompiledContentsMap) {

        final List<CodeBlockDiffer> differs = new ArrayList<>();
        for (final String fileName : fileRoots) {

            final CodeBlockDiffer differ = debugger.getMethodDiffer();
            differ.setOldPath(loader.getOldFilePath(fileName));
            differ.setNewPath(loader.getNewFilePath(fileName));
            differs.add(differ);

            diff(fileName, differ, fileNameToNewDecompiledContentsMap.get(fileName), fileNameToOldDecompiledContentsMap.get(fileName));
        }

        return differs.stream()
            .map(
                (differ) -> {
                    final String diff = differ.getDiffs();
                    return diff.isEmpty() ? "" : differ.getFilePaths() + diff;
                }
            )
            .filter(value -> !Strings.isNullOrEmpty(value))
            .collect(Collectors.joining("\n"));
    }

    /**
     * Logs, one per line, the blocks in expected that are missing from actual, and logs nothing
     * when there are none.
     */
    private void logDiffBlocks(final String text, final Set<String> expected, final Set<String> actual) {
        final StringBuilder builder = new StringBuilder();
        expected.stream()
                .filter(block -> !actual.contains(block))
                .forEach(block -> builder.append(block).append("\n"));
        if (builder.length() > 0) {
            debugger.log(text + builder.toString());
        }
    }

    /**
     * Member maps are keyed by each member's first javap line. Keys present on only one side mark
     * the file failed and add one "Diff block mismatch" entry. Every member present on both sides
     * is then compared, and a false result from diffBlock also marks the file failed.
     */
    private void diff(final String fileName,
                      final CodeBlockDiffer differ,
                      final List<String> newBytecode,
                      final List<String> oldBytecode) {

        final Map<String, List<String>> newBytecodeMap = loader.createMemberMap(newBytecode);
        final Map<String, List<String>> oldBytecodeMap = loader.createMemberMap(oldBytecode);
        // These checks run only when assertions are enabled.
        assert !newBytecodeMap.isEmpty() : "no new bytecode";
        assert !oldBytecodeMap.isEmpty() : "no old bytecode";
        debugger.log(newBytecode);
        debugger.log(oldBytecode);
        debugger.log("Comparing new bytecode " + newBytecodeMap.size() + " diff blocks.");
        debugger.log("Comparing old bytecode " + oldBytecodeMap.size() + " diff blocks.");

        final Sets.SetView<String> diff = Sets.symmetricDifference(newBytecodeMap.keySet(), oldBytecodeMap.keySet());
        if (!diff.isEmpty()) {
            failedFileNames.add(fileName);
            logDiffBlocks("Old bytecode does not contain:\n", newBytecodeMap.keySet(), oldBytecodeMap.keySet());
            logDiffBlocks("New bytecode does not contain:\n", oldBytecodeMap.keySet(), newBytecodeMap.keySet());
            differ.addDiff("Diff block mismatch: " + diff);
        }

        for (final Map.Entry<String, List<String>> entry : newBytecodeMap.entrySet()) {
            final List<String> oldMethod = oldBytecodeMap.get(entry.getKey());
            final List<String> newMethod = entry.getValue();
            // A null old block means the member exists only in the new bytecode, which the key-set
            // check above has already reported.
            if (oldMethod == null || differ.diffBlock(entry.getKey(), oldMethod, newMethod)) {
                continue;
            } else {
                failedFileNames.add(fileName);
            }
        }
    }

    /**
     * Cleans up the files that passed the diff tests.
     */
    public void cleanUp(final List<String> fileNames) {
        // Deletes through FileUtil each given name that is not recorded as failed. It must
        // therefore run after diff, and the names must match those passed to diff.
        fileNames.stream()
            .filter(fileName -> !failedFileNames.contains(fileName))
            .forEach(fileName -> FileUtil.get().deleteFile(fileName));
    }
}
