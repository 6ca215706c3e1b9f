package apex.jorje.services.printers.errors;

import apex.jorje.data.errors.LexicalError;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints the message of a lexical error, without its location.
 */
public class LexicalErrorPrinter implements Printer<LexicalError> {
    public String print(LexicalError x, PrintContext ctx) {
        // The text is quoted as it stands, and quotes within it are not escaped.
        return "unrecognized text '" + x.text + "'";
    }
}
