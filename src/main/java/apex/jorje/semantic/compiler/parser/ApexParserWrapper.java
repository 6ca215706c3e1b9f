/*
 * Turns one source body into a CompilationUnit. A case-insensitive lexer feeds a token stream to
 * the ANTLR parser, and both lose their default error listeners so that every lexical and syntax
 * error lands in one ParseErrors. Anonymous code is lexed up front, given a closing brace in place
 * of the end of file, and parsed member by member. Any other body parses as a trigger when its
 * first token is trigger, and otherwise as a type declaration. AstConverter runs only when no
 * error has been recorded, and any error yields an InvalidDeclUnit together with the recorded
 * errors.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.I18nSupport;

import io.github.apexdevtools.apexparser.ApexLexer;
import io.github.apexdevtools.apexparser.ApexParser;
import io.github.apexdevtools.apexparser.CaseInsensitiveInputStream;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.LexerNoViableAltException;
import org.antlr.v4.runtime.ListTokenSource;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.misc.IntervalSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Lexes and parses with the apex-parser library (ANTLR 4, keywords case-insensitive) and converts
 * its parse tree with {@link AstConverter}. Any error makes the unit an InvalidDeclUnit.
 */
final class ApexParserWrapper implements ParserWrapper {
    /**
     * Chooses between the anonymous path, with its pre-lexed and closed tokens, and the trigger or
     * type path, which reads from the lexer directly.
     */
    private final Type type;

    ApexParserWrapper(Type type) {
        this.type = type;
    }

    @Override
    public ParserOutput parse(SourceFile source) {
        ParseErrors errors = new ParseErrors();
        ApexLexer lexer = new ApexLexer(new CaseInsensitiveInputStream(CharStreams.fromString(source.getBody()))) {
            @Override
            public void notifyListeners(LexerNoViableAltException e) {
                // The location starts where the failed token began. The column adds one to ANTLR's
                // zero-based char position, and the end is exclusive: with the token starting at
                // 10 and the input at 12, the text covers 10 to 12 and the end is 13.
                int start = _tokenStartCharIndex;
                int end = _input.index() + 1;
                errors.lexical(new Location(_tokenStartLine, _tokenStartCharPositionInLine + 1, start, end),
                        _input.getText(Interval.of(start, end - 1)));
            }
        };
        // With the default listeners gone, nothing prints to the console, and lexical errors reach
        // the errors only through the override above.
        lexer.removeErrorListeners();
        // For other bodies this stays null, so the stream pulls tokens lazily from the lexer.
        List<Token> closed = type == Type.ANONYMOUS ? closed(lexer) : null;
        CommonTokenStream tokens = new CommonTokenStream(closed != null ? new ListTokenSource(closed) : lexer);
        ApexParser parser = new ApexParser(tokens);
        parser.removeErrorListeners();
        parser.setErrorHandler(new ErrorStrategy(errors));

        CompilationUnit unit;
        if (type == Type.ANONYMOUS) {
            List<ApexParser.TriggerBlockMemberContext> members = new ArrayList<>();
            // Each pass parses one member. The loop stops at the end of file, or at a closing
            // brace that is followed only by the end of file, which is the brace added in place of
            // the end of file.
            while (tokens.LA(1) != Token.EOF && !(tokens.LA(1) == ApexLexer.RBRACE && tokens.LA(2) == Token.EOF)) {
                int before = tokens.index();
                members.add(parser.triggerBlockMember());
                // When the parser consumed nothing, one token is skipped so the loop cannot spin
                // on the same token forever.
                if (tokens.index() == before) {
                    parser.consume();
                }
            }
            // Reaching the real end of file with no error means a member took the added brace, so
            // the text left a block open. The error is then reported at that brace, whose text is
            // the end-of-file label.
            if (tokens.LA(1) == Token.EOF && errors.isEmpty()) {
                // the closing brace in place of the end of file closed a block left open (once
                // recovery has reported an error, it may have taken that brace too)
                errors.syntax(closed.get(closed.size() - 1), Optional.empty());
            }
            unit = errors.isEmpty() ? anonymous(new AstConverter(errors, false), members) : null;
        } else if (tokens.LA(1) == ApexLexer.TRIGGER) {
            ApexParser.TriggerUnitContext trigger = parser.triggerUnit();
            unit = errors.isEmpty() ? new AstConverter(errors, true).trigger(trigger) : null;
        } else {
            ApexParser.CompilationUnitContext compilationUnit = parser.compilationUnit();
            unit = errors.isEmpty() ? new AstConverter(errors, false).typeDeclaration(compilationUnit.typeDeclaration()) : null;
        }
        // Even a non-null unit is replaced by an InvalidDeclUnit when conversion itself recorded
        // errors.
        return new ParserOutput(errors.isEmpty() ? unit : CompilationUnit._InvalidDeclUnit(),
                errors.parseErrors, errors.internalErrors);
    }

    /**
     * The tokens and then a closing brace in place of the end of file: ANTLR mispredicts a member
     * that the end of file follows (the "foo" of "x = foo(2);" as a variable).
     */
    private static List<Token> closed(ApexLexer lexer) {
        // getAllTokens stops at the end of file without returning it, so the next nextToken call
        // yields the end-of-file token. Copying that token keeps its position for error locations.
        List<Token> tokens = new ArrayList<>(lexer.getAllTokens());
        CommonToken end = new CommonToken(lexer.nextToken());
        end.setType(ApexLexer.RBRACE);
        // The localized label is what an error message shows when it quotes this brace.
        end.setText(I18nSupport.getLabel("parser.end.of.file"));
        tokens.add(end);
        return tokens;
    }

    private static CompilationUnit anonymous(AstConverter converter, List<ApexParser.TriggerBlockMemberContext> members) {
        List<BlockMember> converted = new ArrayList<>();
        for (ApexParser.TriggerBlockMemberContext member : members) {
            converted.add(converter.triggerBlockMember(member));
        }
        return CompilationUnit._AnonymousBlockUnit(converted);
    }

    /**
     * Reports each syntax error once into the errors, then recovers as ANTLR does.
     */
    private static final class ErrorStrategy extends DefaultErrorStrategy {
        private final ParseErrors errors;

        ErrorStrategy(ParseErrors errors) {
            this.errors = errors;
        }

        @Override
        public void reportError(Parser recognizer, RecognitionException e) {
            // Once an error is reported, ANTLR stays in recovery mode until it matches a token
            // again, so this check reports only the first error of a cascade.
            if (inErrorRecoveryMode(recognizer)) {
                return;
            }
            // Entering the error condition before recording is what silences the follow-on
            // reports.
            beginErrorCondition(recognizer);
            // Only a mismatch exception is asked for an expected set here; other recognition
            // errors report no expected token.
            IntervalSet expected = e instanceof InputMismatchException ? e.getExpectedTokens() : null;
            errors.syntax(e.getOffendingToken(), expected(recognizer, expected));
        }

        @Override
        protected void reportUnwantedToken(Parser recognizer) {
            if (inErrorRecoveryMode(recognizer)) {
                return;
            }
            beginErrorCondition(recognizer);
            errors.syntax(recognizer.getCurrentToken(), Optional.empty());
        }

        @Override
        protected void reportMissingToken(Parser recognizer) {
            if (inErrorRecoveryMode(recognizer)) {
                return;
            }
            beginErrorCondition(recognizer);
            errors.syntax(recognizer.getCurrentToken(), expected(recognizer, getExpectedTokens(recognizer)));
        }

        /**
         * The expected token when there is only one, as the grammar names it.
         */
        private static Optional<String> expected(Parser recognizer, IntervalSet expected) {
            // A set of two or more alternatives names none, so the message gives only the
            // offending token. A single one is given by its display name, for example the
            // semicolon of a missing ';'.
            return expected != null && expected.size() == 1
                    ? Optional.of(recognizer.getVocabulary().getDisplayName(expected.getMinElement()))
                    : Optional.empty();
        }
    }
}
