package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.SyntaxError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the message of a syntax error, without its location.
 */
public class SyntaxErrorPrinter implements Printer<SyntaxError> {
    public String print(SyntaxError x, PrintContext ctx) {
        // The expected part prints only when present: unexpected token 'x', expecting ';'.
        return "unexpected token '" + x.unexpected + "'"
                + x.expected.map(expected -> ", expecting " + expected).orElse("");
    }
}
