/*
 * Produces the FROM keyword followed by the query's entity entries, each rendered by the factory's
 * FROM entry printer and separated by commas, e.g. FROM Account a, Contact.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FromClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints FROM and its entities.
 */
public class FromClausePrinter implements Printer<FromClause> {
    private final PrinterFactory factory;

    public FromClausePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(FromClause x, PrintContext ctx) {
        return ListPrinter.create(factory.fromExprPrinter(), ", ", "FROM ", "").print(x.exprs, ctx);
    }
}
