package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.exception.SemanticException;

import java.util.List;

/**
 * What parsing a source gives: its tree, the lexical and syntax errors in it, and the errors for
 * what the parser accepted but the tree cannot hold. With any error the unit is an InvalidDeclUnit.
 */
public final class ParserOutput {
    private final CompilationUnit unit;
    private final List<ParseException> parseErrors;
    private final List<SemanticException> internalErrors;

    /**
     * Only this package builds one. The three values are stored as given and never copied, so
     * callers share the same lists.
     */
    ParserOutput(CompilationUnit unit, List<ParseException> parseErrors, List<SemanticException> internalErrors) {
        this.unit = unit;
        this.parseErrors = parseErrors;
        this.internalErrors = internalErrors;
    }

    public CompilationUnit getUnit() {
        return unit;
    }

    public List<ParseException> getParseErrors() {
        return parseErrors;
    }

    public List<SemanticException> getInternalErrors() {
        return internalErrors;
    }
}
