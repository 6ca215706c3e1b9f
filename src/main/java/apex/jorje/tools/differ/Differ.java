package apex.jorje.tools.differ;

import apex.jorje.semantic.common.util.FileUtil;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Runs a bytecode regression:
 * <pre>
 *   [--debug] [--verify] SOURCE_DIR [GOLD_DIR]
 * </pre>
 * compiles the .apex files of SOURCE_DIR together (each holds a class, named after its file) with
 * the stand-ins of {@code apex.jorje.stubs}, writes the class files into the FileUtil folder, compares
 * them member by member with the class files of the same names in GOLD_DIR (by default
 * {@code oldBytecode/}) and prints the differences, or "no differences". Only the class files that
 * differ stay. {@code --debug} logs the steps and full line deltas, {@code --verify} first checks
 * the classes with ASM. The exit status is 1 on compile errors or differences.
 */
public final class Differ {
    private Differ() {
    }

    public static void main(final String[] args) throws Exception {
        System.exit(run(args));
    }

    static int run(final String... args) throws Exception {
        // The arguments are copied because List.of is unmodifiable; remove then takes each flag
        // from any position.
        final List<String> rest = new ArrayList<>(List.of(args));
        final Debugger.Debugging debugging = rest.remove("--debug") ? Debugger.Debugging.ON : Debugger.Debugging.OFF;
        final boolean verify = rest.remove("--verify");
        // With the flags removed, index 0 is the source directory and index 1 the gold directory.
        // Further arguments are ignored, and a missing source argument makes get(0) throw.
        final Path gold = Path.of(rest.size() > 1 ? rest.get(1) : Constants.GOLD_FILE_PATH).toAbsolutePath();

        final List<Path> files;
        try (Stream<Path> list = Files.list(Path.of(rest.get(0)))) {
            // Sorting fixes the order that the compile units and the reports follow on every run.
            files = list.filter(f -> f.toString().endsWith(Constants.APEX_EXTENSION)).sorted().toList();
        }
        final List<SourceFile> sources = new ArrayList<>();
        for (final Path file : files) {
            final String name = file.getFileName().toString();
            // The known name is the file name less its extension, so each class must be named
            // after its file.
            sources.add(SourceFile.builder().setBody(Files.readString(file)).setNamespace(Namespaces.EMPTY)
                    .setKnownName(name.substring(0, name.length() - Constants.APEX_EXTENSION.length())).build());
        }
        final List<CodeUnit> units = ApexCompiler.builder()
                .setInput(new CompilationInput(sources, new StubSymbolProvider(""),
                        new StubAccessEvaluator(Namespaces.EMPTY), new StubQueryValidator(), null))
                .setParserType(ParserWrapper.Type.NAMED)
                .build()
                .compile();

        // The first units are those of the files, in their order.
        final List<CompilationOutput> outputs = new ArrayList<>();
        boolean errors = false;
        for (int i = 0; i < files.size(); i++) {
            // Every file's errors are printed before returning, so one run lists every failure.
            for (final CompilationException error : units.get(i).getErrors().get()) {
                System.out.println(files.get(i) + ": " + error.getMessage());
                errors = true;
            }
            outputs.add(units.get(i).getOutput());
        }
        if (errors) {
            return 1;
        }

        final BytecodeDiffer differ = BytecodeDiffer.create(debugging, gold.toString());
        if (verify) {
            differ.verify(outputs);
        }
        // resolve("") is the FileUtil directory itself, which must exist before flatten writes
        // into it.
        Files.createDirectories(FileUtil.get().resolve(""));
        final Map<String, List<String>> testToFileNames = new LinkedHashMap<>();
        for (int i = 0; i < files.size(); i++) {
            testToFileNames.put(files.get(i).toString(), BytecodeDiffer.flatten(List.of(outputs.get(i))));
        }
        final List<String> fileNames = ImmutableList.copyOf(Iterables.concat(testToFileNames.values()));

        final String report = differ.diff(fileNames,
                BytecodeDecompiler.splitCombinedDecompiledOutput(
                        BytecodeDecompiler.decompileAllClasses(testToFileNames, FileUtil.get().resolve(""))),
                BytecodeDecompiler.splitCombinedDecompiledOutput(
                        BytecodeDecompiler.decompileAllClasses(testToFileNames, gold)));
        // This must follow diff, which records the failed files that cleanUp keeps.
        differ.cleanUp(fileNames);
        System.out.println(report.isEmpty() ? "no differences" : report);
        // Any difference gives status 1, including a member present on one side only.
        return report.isEmpty() ? 0 : 1;
    }
}
