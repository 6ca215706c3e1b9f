/*
 * Prints the type named after WHEN by handing its identifier to the factory's field identifier
 * printer, so a qualified type keeps its dots.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhenOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints the type named after WHEN.
 */
public class WhenOpPrinter implements Printer<WhenOp> {
    private final PrinterFactory factory;

    public WhenOpPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(WhenOp x, PrintContext ctx) {
        return factory.fieldIdentifierPrinter().print(x.identifier, ctx);
    }
}
