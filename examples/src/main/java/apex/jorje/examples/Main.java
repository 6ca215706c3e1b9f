package apex.jorje.examples;

import apex.jorje.data.Location;
import apex.jorje.ide.db.api.GraphHandleProvider;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.StandardGraphDatabaseService;
import apex.jorje.ide.db.impl.serialization.TypeInfoMapper;
import apex.jorje.semantic.ast.visitor.PackageUploadVisitor;
import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.parser.ParseException;
import apex.jorje.semantic.compiler.parser.ParserOutput;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.compiler.parser.ParserWrappers;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Does the host's part for the compile jobs, with the stand-ins of {@code apex.jorje.stubs}.
 * <pre>
 *   compile [--upload NAMESPACE] [--out DIR] [--schema FILE] FILE...
 *   store [--upload NAMESPACE] [--out DIR] [--schema FILE] FILE...
 *   print FILE
 * </pre>
 * {@code compile} compiles the .cls and .trigger files together, and each .apex file (an anonymous
 * block) on its own, its symbol provider knowing the types of the named files that compiled as the
 * org's classes. Per file it prints the errors as {@code file:line:column: message}, or else
 * the bytecode name and size of each class, written into DIR when given, and the types the file
 * refers to. {@code --upload} puts the sources in NAMESPACE and runs the package upload checks;
 * {@code --schema} names the SObject schema of the stand-in symbol provider. {@code print} parses a
 * file and prints it back. {@code store} compiles like {@code compile} but lists no references;
 * then it saves the compiled types (inner types too) in a new graph, reads each back by name,
 * prints its name, super type and interfaces, and drops the graph. The exit status is 1 when any
 * file has errors.
 */
public final class Main {
    private Main() {}

    /**
     * Exits with 0 only when the chosen command succeeded; a usage error also exits with 1.
     */
    public static void main(String[] args) throws IOException {
        boolean ok;
        // print takes exactly one file, while compile and store need at least one more argument.
        if (args.length == 2 && args[0].equals("print")) {
            ok = print(Path.of(args[1]));
        } else if (args.length > 1 && (args[0].equals("compile") || args[0].equals("store"))) {
            ok = compile(args);
        } else {
            System.err.println("usage: compile [--upload NAMESPACE] [--out DIR] [--schema FILE] FILE...\n"
                    + "       store [--upload NAMESPACE] [--out DIR] [--schema FILE] FILE...\n"
                    + "       print FILE");
            ok = false;
        }
        System.exit(ok ? 0 : 1);
    }

    private static boolean compile(String[] args) throws IOException {
        Namespace namespace = Namespaces.EMPTY;
        boolean upload = false;
        Path out = null;
        String schema = "";
        List<Path> named = new ArrayList<>();
        List<Path> anonymous = new ArrayList<>();
        boolean store = args[0].equals("store");
        // Collects the types of every file that compiled, the named files first and then the
        // anonymous blocks; store reads them all.
        List<TypeInfo> compiled = new ArrayList<>();
        // Each flag consumes the argument after it; every other argument is a file, sorted by
        // whether it ends in .apex.
        for (int i = 1; i < args.length; i++) {
            switch (args[i]) {
                case "--upload" -> {
                    upload = true;
                    namespace = Namespaces.parse(args[++i]);
                }
                case "--out" -> out = Path.of(args[++i]);
                case "--schema" -> schema = Files.readString(Path.of(args[++i]));
                default -> (args[i].endsWith(".apex") ? anonymous : named).add(Path.of(args[i]));
            }
        }

        // With no named files the named compile is skipped and counts as success.
        boolean ok = named.isEmpty() || compile(named, ParserWrapper.Type.NAMED, namespace, upload,
                new StubSymbolProvider(schema), out, compiled, store);
        // Anonymous blocks all take the same type name, so each is compiled on its own; like the org's
        // classes on the platform, the named files' types are found through the symbol provider.
        List<TypeInfo> classes = List.copyOf(compiled);
        for (Path file : anonymous) {
            // &= does not short-circuit, so every block is compiled even after one fails.
            ok &= compile(List.of(file), ParserWrapper.Type.ANONYMOUS, namespace, upload,
                    new StubSymbolProvider(schema, classes), out, compiled, store);
        }
        // Runs even when some files failed; only the types of error-free files were collected.
        if (store) {
            store(compiled);
        }
        return ok;
    }

    /**
     * Compiles the files as one input and returns false when any file has errors. For each other
     * file it writes the bytecode and appends the outer type, then its inner types, to compiled.
     */
    private static boolean compile(List<Path> files, ParserWrapper.Type type, Namespace namespace,
            boolean upload, StubSymbolProvider symbols, Path out, List<TypeInfo> compiled, boolean store)
            throws IOException {
        List<SourceFile> sources = new ArrayList<>();
        for (Path file : files) {
            sources.add(source(file, namespace));
        }
        ApexCompiler compiler = ApexCompiler.builder()
                .setInput(new CompilationInput(sources, symbols,
                        new StubAccessEvaluator(namespace), new StubQueryValidator(),
                        upload ? new PackageUploadVisitor(namespace, false) : null))
                .setParserType(type)
                .build();
        List<CodeUnit> units = compiler.compile();

        boolean ok = true;
        // The first units are those of the files, in their order.
        for (int i = 0; i < files.size(); i++) {
            CodeUnit unit = units.get(i);
            if (!unit.getErrors().isEmpty()) {
                printErrors(files.get(i), unit.getErrors().get());
                ok = false;
                // A file with errors writes nothing and adds no type.
                continue;
            }
            CompilationOutput output = unit.getOutput();
            write(output, out);
            for (CompilationOutput inner : output.getInnerOutputs().values()) {
                write(inner, out);
            }
            compiled.add(output.getType());
            output.getInnerOutputs().values().forEach(inner -> compiled.add(inner.getType()));
            if (store) {
                continue;
            }
            System.out.println(files.get(i) + " refers to:");
            for (Map.Entry<TypeInfo, ExternalDependency> reference : unit.getReferences().entries()) {
                Location loc = reference.getValue().getLoc();
                System.out.println("  " + reference.getValue().getTypeInfo() + " at " + loc.line + ":" + loc.column);
            }
        }
        return ok;
    }

    /**
     * The known name is the file name before its last dot, so Foo.cls gives Foo. With no dot
     * lastIndexOf is -1, which Math.max turns into 0 so substring does not throw.
     */
    private static SourceFile source(Path file, Namespace namespace) throws IOException {
        String name = file.getFileName().toString();
        return SourceFile.builder()
                .setBody(Files.readString(file))
                .setNamespace(namespace)
                .setKnownName(name.substring(0, Math.max(name.lastIndexOf('.'), 0)))
                .build();
    }

    private static void write(CompilationOutput output, Path out) throws IOException {
        String name = output.getType().getBytecodeName();
        System.out.println(name + ": " + output.getBytes().length + " bytes");
        if (out != null) {
            Path file = out.resolve(name + ".class");
            // Creates DIR, and any directory the bytecode name leads into, before writing;
            // Files.write replaces an existing file.
            Files.createDirectories(file.getParent());
            Files.write(file, output.getBytes());
        }
    }

    /** Saves the types in a new graph, reads each back by its name, prints it and drops the graph. */
    private static void store(List<TypeInfo> types) {
        // The process id gives each concurrent run its own graph name.
        GraphHandleProvider handle = () -> "store-" + ProcessHandle.current().pid();
        StandardGraphDatabaseService graphs = StandardGraphDatabaseService.INSTANCE;
        try {
            // The saving operations are closed before a second set is opened on the same handle
            // for the read-back.
            try (GraphOperations graph = graphs.getOrCreate(handle)) {
                types.forEach(type -> graph.save(type, TypeInfo.class));
            }
            try (GraphOperations graph = graphs.getOrCreate(handle)) {
                for (TypeInfo type : types) {
                    // orElseThrow throws NoSuchElementException when no saved type has this Apex
                    // name.
                    TypeInfo read = graph.findOne(TypeInfoMapper.APEX_NAME_KEY, type.getApexName(), TypeInfo.class)
                            .orElseThrow();
                    System.out.println("stored " + read.getApexName() + " extends " + read.parents().superType()
                            + " implements " + read.parents().immediateInterfaces());
                }
            }
        } finally {
            // The graph is dropped even when saving or reading throws.
            graphs.drop(handle);
        }
    }

    private static void printErrors(Path file, Collection<? extends CompilationException> errors) {
        for (CompilationException error : errors) {
            // Every error must be a ParseException or a SemanticException; the cast throws
            // ClassCastException for any other kind.
            Location loc = error instanceof ParseException parseError
                    ? parseError.getLoc() : ((SemanticException) error).getLoc();
            System.out.println(file + ":" + loc.line + ":" + loc.column + ": " + error.getError());
        }
    }

    private static boolean print(Path file) throws IOException {
        // As in compile, a file ending in .apex is parsed as an anonymous block and any other as a
        // named type.
        ParserWrapper.Type type = file.toString().endsWith(".apex")
                ? ParserWrapper.Type.ANONYMOUS : ParserWrapper.Type.NAMED;
        ParserOutput output = ParserWrappers.get(type).parse(source(file, Namespaces.EMPTY));
        // Either kind of error stops the print; both lists are printed, parse errors first.
        if (!output.getParseErrors().isEmpty() || !output.getInternalErrors().isEmpty()) {
            printErrors(file, output.getParseErrors());
            printErrors(file, output.getInternalErrors());
            return false;
        }
        System.out.println(PrinterUtil.get().getFactory().compilationUnitPrinter()
                .print(output.getUnit(), new PrintContext()));
        return true;
    }
}
