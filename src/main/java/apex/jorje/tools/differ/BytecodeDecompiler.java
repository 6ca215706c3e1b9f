package apex.jorje.tools.differ;

import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

/**
 * Decompiles class files with javap.
 */
class BytecodeDecompiler {

    /**
     * Example: ["Classfile /d/A.class", "x", "Classfile /d/B.class", "y"] gives A.class -> ["x"]
     * and B.class -> ["Classfile /d/B.class", "y"]. The first block lacks its Classfile line while
     * later blocks keep theirs, and a repeated file name keeps only its last block.
     */
    static Map<String, List<String>> splitCombinedDecompiledOutput(List<String> combinedDecompiledOutput) throws Exception {
        if (combinedDecompiledOutput.size() <= 1) {
            throw new Exception("Decompiled file has 0 or 1 lines");
        }

        List<String> singleDecompiledOutput = new ArrayList<>();
        Map<String, List<String>> filenameToDecompiledMap = new HashMap<>();

        // The first line is expected to be:
        // "Classfile <path containing file name>"
        String currentFileName = getFilenameFromClassFileLine(combinedDecompiledOutput.get(0));

        // Splits the javap output into one block per class file; each block starts
        // at a "Classfile <path>" line and is keyed by the file name in that path.
        for (int i = 1; i < combinedDecompiledOutput.size(); i++) {
            String line = combinedDecompiledOutput.get(i);
            if (line.startsWith("Classfile")) {
                filenameToDecompiledMap.put(currentFileName, singleDecompiledOutput);
                currentFileName = getFilenameFromClassFileLine(line);
                singleDecompiledOutput = new ArrayList<>();
            }
            singleDecompiledOutput.add(line);
        }
        // The last block has no Classfile line after it, so it is stored here once the loop ends.
        filenameToDecompiledMap.put(currentFileName, singleDecompiledOutput);
        return filenameToDecompiledMap;
    }

    private static String getFilenameFromClassFileLine(String line) {
        // Takes the text after the last '/', so "Classfile /tmp/Foo$1.class" gives "Foo$1.class";
        // with no '/' the whole line is returned.
        return line.substring(line.lastIndexOf('/') + 1);
    }

    private static List<String> asList(InputStream is) throws Exception {
        return asList(new BufferedReader(new InputStreamReader(is)));
    }

    private static List<String> asList(BufferedReader in) throws Exception {
        final ImmutableList.Builder<String> lines = ImmutableList.builder();

        String line;
        for (line = in.readLine(); line != null; line = in.readLine()) {
            // Collapses runs of spaces and tabs and then trims, so " 0: aload_0\t" becomes "0:
            // aload_0". BytecodeLoader's exact matches on lines such as "{" and "Constant pool:"
            // depend on this.
            line = line.replaceAll("([ \t]+)", " ").trim();
            lines.add(line);
        }

        return lines.build();
    }

    public static List<String> decompileAllClasses(final Map<String, List<String>> testToFileNamesMap,
                                                   final Path path) throws Exception {

        final List<String> arguments = new ArrayList<>();

        arguments.add("javap");
        // -c prints instructions, -p includes private members, and -verbose adds the constant pool
        // that BytecodeLoader parses.
        arguments.add("-c");
        arguments.add("-p");
        arguments.add("-verbose");

        for (List<String> fileNames : testToFileNamesMap.values()) {
            fileNames.stream().map(filename -> path.resolve(filename).toString()).forEach(arguments::add);

        }

        final Process process = new ProcessBuilder(arguments).start();

        final FutureTask<List<String>> stdioFuture = new FutureTask<>(() -> asList(process.getInputStream()));
        // run() executes the reader on this thread, so standard output is read to its end before
        // standard error is read at all.
        stdioFuture.run();

        final FutureTask<List<String>> stdErrFuture = new FutureTask<>(() -> asList(process.getErrorStream()));
        stdErrFuture.run();

        process.waitFor();
        if ((process.exitValue() == 0) && stdErrFuture.get().isEmpty()) {
            return stdioFuture.get();
        }

        throw new IOException("javap failed: " + stdErrFuture.get().stream().collect(Collectors.joining("\n")));
    }
}
