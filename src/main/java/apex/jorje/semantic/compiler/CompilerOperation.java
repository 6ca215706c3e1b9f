package apex.jorje.semantic.compiler;

/**
 * The work of one stage: it runs on a unit as the unit moves into that stage.
 */
interface CompilerOperation {
    /**
     * Nothing is returned, so results must be recorded on the unit or the context.
     */
    void invoke(CompilerContext context, CodeUnit codeUnit);
}
