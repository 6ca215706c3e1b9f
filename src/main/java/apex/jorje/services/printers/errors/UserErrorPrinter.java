package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.UserError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a parse error as its location, a colon and its message.
 */
public class UserErrorPrinter implements Printer<UserError> {
    private final PrinterFactory factory;

    public UserErrorPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(UserError x, final PrintContext ctx) {
        return x.match(new UserError.MatchBlock<String>() {
            public String _case(UserError.Lexical x) {
                // The location comes from the wrapped error, not from the user error itself.
                return factory.loc().print(x.error.loc, ctx) + ": " + factory.lexicalErrorPrinter().print(x.error, ctx);
            }

            public String _case(UserError.Syntax x) {
                return factory.loc().print(x.error.loc, ctx) + ": " + factory.syntaxErrorPrinter().print(x.error, ctx);
            }
        });
    }
}
