/*
 * Drives a set of source files through the ordered compiler stages, advancing one unit by one
 * stage per step. Each stage has a queue holding the units that last completed it. processNext
 * scans stages in enum order, polls the first unit from the earliest non-empty queue, runs the
 * next stage's operation on it, and moves it to that stage's queue, so earlier stages drain first.
 * compile seeds the WAITING queue and may run once per instance. While a compile runs,
 * attachSource compiles an extra source on demand and attachCodeUnit registers an already compiled
 * unit; errors, outputs and reference maps are then read from every unit.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.visitor.reference.ExternalDependency;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.parser.ParserWrapper;
import apex.jorje.semantic.compiler.parser.ParserWrappers;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.stream.Collectors;

public class ApexCompiler implements Compiler, CompilerService {

    private final CompilationInput input;
    private final ParserWrapper originalParser;
    private final ParserWrapper additionalParser;
    /**
     * One FIFO queue per stage; a unit sits in the queue of the last stage it completed, with
     * WAITING meaning none yet.
     */
    private final EnumMap<CompilerStage, Queue<CodeUnit>> stagesToUnits;
    private final CompilerContext compilerContext;
    /**
     * Null until compile runs; afterwards it holds the initial units plus any attached later, and
     * getErrors and getReferences depend on it being set.
     */
    private List<CodeUnit> allUnits;

    private ApexCompiler(Builder builder) {
        this.input = builder.input;
        this.originalParser = builder.parser;
        this.additionalParser = builder.additionalParser;

        this.stagesToUnits = new EnumMap<>(CompilerStage.class);
        for (CompilerStage stage : CompilerStage.values()) {
            stagesToUnits.put(stage, Queues.newLinkedBlockingQueue());
        }
        this.compilerContext = new CompilerContext(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public CompilationInput getInput() {
        return input;
    }

    public CompilerContext getCompilerContext() {
        return compilerContext;
    }

    @Override
    public List<CodeUnit> compile() {
        // EMIT is the last stage, so this runs every stage on every unit.
        return compile(CompilerStage.EMIT);
    }

    public List<CodeUnit> compile(CompilerStage stage) {
        // Each instance compiles once: allUnits is assigned here and only appended to afterwards.
        assert allUnits == null;

        allUnits = input.getSourceFiles()
                .stream()
                .map(source -> new CodeUnit(originalParser, source))
                .collect(Collectors.toList());

        stagesToUnits.get(CompilerStage.WAITING).addAll(allUnits);

        compileInternal(stage);

        compilerContext.getEmitter().assertEmpty();
        return allUnits;
    }

    private void compileInternal(CompilerStage ensureCompletedStage) {
        // A fresh local context per call, so a nested call from attachSource gets its own; the
        // finally pops it even when a stage throws.
        compilerContext.getLocalContexts().push(new CompilerContext.LocalContext());

        try {
            // Keeps stepping until processNext finds no unit below the target stage.
            while (processNext(ensureCompletedStage)) {}
        } finally {
            compilerContext.getLocalContexts().pop();
        }
    }

    @Override
    public TypeInfo attachCodeUnit(SymbolResolver symbolResolver, CodeUnit codeUnit) {
        allUnits.add(codeUnit);
        symbolResolver.add(codeUnit.getType());
        for (CompilationOutput innerOutput : codeUnit.getOutput().getInnerOutputs().values()) {
            symbolResolver.add(innerOutput.getType());
        }
        compilerContext.addTypeInfoCodeUnit(codeUnit.getType(), codeUnit);
        return codeUnit.getType();
    }

    @Override
    public TypeInfo attachSource(SymbolResolver symbolResolver, SourceFile sourceFile, String fullNameLower) {
        final CodeUnit newCodeUnit = new CodeUnit(additionalParser, sourceFile);
        allUnits.add(newCodeUnit);

        stagesToUnits.get(CompilerStage.WAITING).add(newCodeUnit);

        // peek is null when no stage is running, so the target becomes EMIT and the new unit is
        // compiled fully.
        Optional<CompilerStage> currentStage = Optional.ofNullable(compilerContext.getCurrentStages().peek());
        // bring the new CodeUnit up to the stage before the one currently running.
        compileInternal(currentStage.map(CompilerStage::getPrevious).orElse(CompilerStage.EMIT));
        // A name with '$', such as a$b, is resolved through the resolver after compiling instead
        // of taking the unit's top-level type.
        if(fullNameLower.lastIndexOf('$') == -1) {
            return newCodeUnit.getType();
        } else {
            return symbolResolver.get(fullNameLower);
        }
    }

    /**
     * Example with target VALIDATE and one unit in the PARSE queue: WAITING is empty, PARSE is
     * not, so the unit goes through REPARSE, joins the REPARSE queue and true is returned. Once
     * every queue before VALIDATE is empty, the scan reaches VALIDATE and returns false.
     */
    private boolean processNext(CompilerStage ensureCompletedStage) {
        // attachSource asks for WAITING when the running stage is PARSE; the new unit then stays
        // in the WAITING queue and the outer loop parses it later.
        if (ensureCompletedStage == CompilerStage.WAITING) {
            return false;
        }

        for (CompilerStage stage : CompilerStage.values()) {
            // The target is checked before its own queue, so units that already reached the target
            // are left alone.
            if (stage == ensureCompletedStage) {
                // can't handle this now, upper layer might have this task on its stage
                return false;
            }

            if (!stagesToUnits.get(stage).isEmpty()) {
                CodeUnit unitToProcess = stagesToUnits.get(stage).poll();
                CompilerStage nextStage = stage.getNext();
                assert nextStage != null;

                // Pushed so a nested attachSource can see which stage is running; the finally pops
                // it on any outcome.
                compilerContext.getCurrentStages().push(nextStage);
                try {
                    nextStage.getOperation().invoke(compilerContext, unitToProcess);
                } finally {
                    compilerContext.getCurrentStages().pop();
                }

                // The unit moves on only after the operation returns; if the operation throws, the
                // polled unit is not put back in any queue.
                stagesToUnits.get(nextStage).add(unitToProcess);

                return true;
            }
        }

        // Every target is one of the stages, so the loop returns on reaching it before this line.
        assert false : "We should never get here.";
        return false;
    }

    /**
     * Compiles through EMIT, throws the first error if there is one, and otherwise returns the
     * outputs in allUnits order, attached units included.
     */
    public List<CompilationOutput> compileThrowErrors() {
        List<CodeUnit> units = compile();
        throwErrorsIfAny();
        return units
                .stream()
                .map(CodeUnit::getOutput)
                .collect(MoreIterables.toUnmodifiableList(units.size()));
    }

    public List<CompilationException> getErrors() {
        // The total is computed first so the unmodifiable list is built at its exact size.
        int size = allUnits.stream()
                .mapToInt(unit -> unit.getErrors().get().size())
                .sum();

        return allUnits.stream()
                .map(unit -> unit.getErrors().get())
                .flatMap(Collection::stream)
                .collect(MoreIterables.toUnmodifiableList(size));
    }

    public void throwErrorsIfAny() {
        List<CompilationException> errors = getErrors();
        if (!errors.isEmpty()) {
            // Only the first error is thrown; getErrors returns all of them.
            throw errors.get(0);
        }
    }

    /**
     * Units with empty maps are skipped, so list positions need not match allUnits.
     */
    public List<ListMultimap<TypeInfo, ExternalDependency>> getReferences() {
        return allUnits.stream()
                .filter(unit -> !unit.getReferences().isEmpty())
                .map(CodeUnit::getReferences)
                .collect(MoreIterables.toUnmodifiableList());
    }

    public static class Builder {
        private CompilationInput input;
        /**
         * Both parsers default to NAMED; setParserType changes only the parser for the initial
         * sources, and attached sources always use NAMED.
         */
        private final ParserWrapper additionalParser = ParserWrappers.get(ParserWrapper.Type.NAMED);
        private ParserWrapper parser = additionalParser;

        private Builder() {}

        public ApexCompiler build() {
            assert input != null;
            return new ApexCompiler(this);
        }

        public Builder setInput(CompilationInput input) {
            this.input = input;
            return this;
        }

        public Builder setParserType(ParserWrapper.Type parserType) {
            this.parser = ParserWrappers.get(parserType);
            return this;
        }
    }
}
