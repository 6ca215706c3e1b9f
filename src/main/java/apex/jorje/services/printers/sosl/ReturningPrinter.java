/*
 * Prints RETURNING and the returned objects, each rendered by the returning-object printer and
 * separated by commas, e.g. RETURNING Account(Name), Contact.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints RETURNING and the returned objects.
 */
public class ReturningPrinter implements Printer<ReturningClause> {
    private final PrinterFactory factory;

    public ReturningPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(ReturningClause x, PrintContext ctx) {
        return ListPrinter.create(factory.returningExprPrinter(), ", ", "RETURNING ", "").print(x.exprs, ctx);
    }
}
