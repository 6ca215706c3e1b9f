/*
 * Wraps a lexical or syntax user error as a compilation exception. The public constructor matches
 * on the error variant twice, once for its location and once for a localized message, and passes
 * both to the private constructor, which builds the superclass message and keeps all three values.
 */
package apex.jorje.semantic.compiler.parser;

import apex.jorje.data.Location;
import apex.jorje.data.errors.UserError;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

/**
 * A lexical or syntax error of a source; the message is the printed location, a colon, then the
 * error text.
 */
public class ParseException extends CompilationException {
    private final UserError userError;
    private final Location loc;
    private final String error;

    /**
     * Location and text are computed inside the this() call because it must come first in the
     * constructor.
     */
    public ParseException(UserError userError) {
        this(userError, userError.match(new UserError.MatchBlock<Location>() {
            @Override
            public Location _case(UserError.Lexical x) {
                return x.error.loc;
            }

            @Override
            public Location _case(UserError.Syntax x) {
                return x.error.loc;
            }
        }), userError.match(new UserError.MatchBlock<String>() {
            @Override
            public String _case(UserError.Lexical x) {
                return I18nSupport.getLabel("parser.unrecognized.symbol", x.error.text);
            }

            @Override
            public String _case(UserError.Syntax x) {
                // With an expected value, e.g. unexpected "}" and expected ";", the two-argument
                // label is used; otherwise only the unexpected token is named.
                return x.error.expected
                        .map(expected -> I18nSupport.getLabel("parser.unexpected.token.expecting", x.error.unexpected, expected))
                        .orElseGet(() -> I18nSupport.getLabel("parser.unexpected.token", x.error.unexpected));
            }
        }));
    }

    private ParseException(UserError userError, Location loc, String error) {
        super(PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error);
        this.userError = userError;
        this.loc = loc;
        this.error = error;
    }

    public UserError getUserError() {
        return userError;
    }

    /**
     * ParseErrors.syntax compares this with a new token's location to skip a repeated report.
     */
    public Location getLoc() {
        return loc;
    }

    @Override
    public String getError() {
        return error;
    }
}
