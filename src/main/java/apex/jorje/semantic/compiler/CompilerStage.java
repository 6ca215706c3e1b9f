/*
 * Lists the stages each unit passes through, in pipeline order: ordinal order drives getNext,
 * getPrevious and the compiler's scan, so reordering constants reorders compilation. WAITING has
 * no operation and only marks unprocessed units; each other constant's operation runs on a unit as
 * it moves into that stage. SYMBOLS registers a unit's type only when it has no errors, and
 * REFERENCES and emission also skip failing units, so such units finish the pipeline without
 * references or bytes.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.SymbolVisitor;
import apex.jorje.semantic.ast.visitor.reference.ReferenceVisitor;

public enum CompilerStage {
    /**
     * Has no operation; getOperation asserts if it is ever invoked for this stage.
     */
    WAITING,
    PARSE(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    codeUnit.parse();
                }
            }),
    REPARSE(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    // Follows PARSE because the declared version is read from the parsed tree;
                    // reparsing happens only when that version differs from CURRENT.
                    if (codeUnit.updateVersion()) {
                        codeUnit.reparse();
                    }
                }
            }),
    SYMBOLS(
            new CompilerOperation() {
                // A field of the constant's operation, so one visitor instance serves every unit.
                private final SymbolVisitor symbolVisitor = new SymbolVisitor();

                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    codeUnit.traverse(symbolVisitor, SymbolScope.create(context, codeUnit));

                    // Units with errors stay out of the type-to-unit map that REFERENCES later
                    // hands to ReferenceVisitor.
                    if (codeUnit.getErrors().isEmpty()) {
                        context.addTypeInfoCodeUnit(codeUnit.getType(), codeUnit);
                    }
                }
            }),
    PARENT(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    codeUnit.traverse(context.getParentVisitor(), SymbolScope.create(context, codeUnit));
                }
            }),
    MEMBER_RESOLVE(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    codeUnit.traverse(context.getMemberResolveVisitor(), SymbolScope.create(context, codeUnit));
                }
            }),
    POST_TYPE_RESOLVE(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    codeUnit.traverse(context.getPostTypeResolveVisitor(), SymbolScope.create(context, codeUnit));
                }
            }),
    VALIDATE(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    codeUnit.validate(context.getSymbolResolver());
                }
            }),
    ADDITIONAL_VALIDATE(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    // This pass is optional and is skipped when the context has no visitor for it.
                    if (context.getAdditionalPassVisitor() != null) {
                        codeUnit.additionalValidate(context.getAdditionalPassVisitor());
                    }
                }
            }),
    REFERENCES(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    // When skipped, the unit's references stay null and CodeUnit.getReferences
                    // would throw.
                    if (codeUnit.getErrors().isEmpty()) {
                        ReferenceVisitor referenceVisitor = new ReferenceVisitor(
                                codeUnit.getType(),
                                context.getTypeInfoToCodeUnit());
                        codeUnit.traverse(referenceVisitor, SymbolScope.create(context, codeUnit));
                        codeUnit.setReferences(referenceVisitor.getReferenceDependencyMap());
                    }
                }
            }),
    EMIT(
            new CompilerOperation() {
                @Override
                @MemoryProfiled
                public void invoke(CompilerContext context, CodeUnit codeUnit) {
                    Emitter emitter = context.getEmitter();
                    // The emitter is shared, so the current unit is set before emission and
                    // cleared afterwards.
                    emitter.setCodeUnit(codeUnit);
                    codeUnit.emit(context.getEmitter());
                    emitter.setCodeUnit(null);
                }
            });

    private final CompilerOperation operation;

    CompilerStage() {
        this(null);
    }

    CompilerStage(CompilerOperation operation) {
        this.operation = operation;
    }

    CompilerOperation getOperation() {
        assert operation != null : "trying to operate a stage with no operation: " + this;
        return operation;
    }

    CompilerStage getPrevious() {
        // Example: PARSE gives WAITING; WAITING has no previous stage and fails the assertion.
        int targetOrdinal = ordinal() - 1;
        assert targetOrdinal >= 0;
        return values()[targetOrdinal];
    }

    CompilerStage getNext() {
        int targetOrdinal = ordinal() + 1;
        // EMIT has no next stage; the compiler never polls the EMIT queue because it stops on
        // reaching its target, which is at most EMIT.
        if (targetOrdinal >= values().length) {
            return null;
        }
        return values()[targetOrdinal];
    }
}
