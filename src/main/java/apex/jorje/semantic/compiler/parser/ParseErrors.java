package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Location;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.services.I18nSupport;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Gathers the errors of one parse, and turns tokens and rule contexts into locations (line and
 * column from 1, indexes from 0 with the end exclusive).
 */
final class ParseErrors {
    final List<ParseException> parseErrors = new ArrayList<>();
    final List<SemanticException> internalErrors = new ArrayList<>();

    boolean isEmpty() {
        return parseErrors.isEmpty() && internalErrors.isEmpty();
    }

    void lexical(Location loc, String text) {
        parseErrors.add(new ParseException(UserError._Lexical(LexicalError._LexicalError(loc, text))));
    }

    void syntax(Token token, Optional<String> expected) {
        // Recovery can stop twice on the same token (e.g. at the end of the file): report it once.
        if (!parseErrors.isEmpty() && parseErrors.get(parseErrors.size() - 1).getLoc().equals(loc(token))) {
            return;
        }
        // The end-of-file token's text is not source text, so a label replaces it.
        String unexpected = token.getType() == Token.EOF ? I18nSupport.getLabel("parser.end.of.file") : token.getText();
        parseErrors.add(new ParseException(UserError._Syntax(SyntaxError._SyntaxError(loc(token), unexpected, expected))));
    }

    /**
     * A construct that the grammar accepts but the parse tree has no node for.
     */
    void unsupported(ParserRuleContext ctx) {
        unsupported(loc(ctx), text(ctx));
    }

    void unsupported(Location loc, String text) {
        // These go to a separate list from the parse errors, so the same-token check in syntax
        // ignores them.
        internalErrors.add(new SemanticException(loc, I18nSupport.getLabel("parser.unsupported", text)));
    }

    static Location loc(Token token) {
        // ANTLR columns count from 0 and stop indexes are inclusive, so both get 1 added. A token
        // at indexes 4 to 6 ends at 7.
        return new Location(token.getLine(), token.getCharPositionInLine() + 1, token.getStartIndex(),
                token.getStopIndex() + 1);
    }

    static Location loc(ParserRuleContext ctx) {
        Token start = ctx.getStart();
        Token stop = ctx.getStop();
        // ANTLR sets a stop token that lies before the start token when a rule matched nothing.
        // Such a rule, like a null stop, gets an empty range at the start index. For example,
        // start 10 and stop 9 give end 10.
        int end = stop == null || stop.getStopIndex() < start.getStartIndex() ? start.getStartIndex() : stop.getStopIndex() + 1;
        return new Location(start.getLine(), start.getCharPositionInLine() + 1, start.getStartIndex(), end);
    }

    /**
     * The source text of a context, as written.
     */
    static String text(ParserRuleContext ctx) {
        Location loc = loc(ctx);
        // Interval bounds are inclusive, hence the minus one. An empty range yields an empty
        // interval.
        return ctx.getStart().getInputStream().getText(Interval.of(loc.startIndex, loc.endIndex - 1));
    }
}
