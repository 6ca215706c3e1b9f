package apex.jorje.semantic.compiler.parser;

import apex.jorje.semantic.compiler.SourceFile;

/**
 * Turns the text of one source file into a parse tree and the errors found on the way.
 */
public interface ParserWrapper {

    /**
     * What a source holds: one named top-level declaration (class, interface, enum or trigger), or
     * an anonymous block of statements and members run as a script.
     */
    enum Type {
        NAMED,
        ANONYMOUS
    }

    /**
     * Call it once per source. The Type this parser was made for decides whether the text must be
     * one named declaration or an anonymous block.
     */
    ParserOutput parse(SourceFile source);
}
