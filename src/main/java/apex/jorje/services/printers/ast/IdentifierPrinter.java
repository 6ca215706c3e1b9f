/*
 * Returns the identifier's stored value unchanged. The context is ignored, so printing a name
 * records nothing.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Identifier;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a name as written.
 */
public class IdentifierPrinter implements Printer<Identifier> {
    public String print(Identifier x, PrintContext ctx) {
        return x.value;
    }
}
