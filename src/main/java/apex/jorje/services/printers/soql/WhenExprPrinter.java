/*
 * Prints one WHEN branch of a type-case select: the type from the factory's WHEN type printer,
 * then THEN and the comma-separated fields.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhenExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints WHEN type THEN fields.
 */
public class WhenExprPrinter implements Printer<WhenExpr> {
    private final PrinterFactory factory;

    public WhenExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(WhenExpr x, PrintContext ctx) {
        // A type Account with fields Name and Phone gives WHEN Account THEN Name, Phone.
        return "WHEN " + factory.whenOpPrinter().print(x.op, ctx)
                + ListPrinter.create(factory.fieldIdentifierPrinter(), ", ", " THEN ", "").print(x.identifiers, ctx);
    }
}
