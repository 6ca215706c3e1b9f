/*
 * Prints WHERE and its condition, delegating the condition to the factory's condition printer,
 * which adds the parentheses that nested AND, OR and NOT need.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhereClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints WHERE and its condition.
 */
public class WherePrinter implements Printer<WhereClause> {
    private final PrinterFactory factory;

    public WherePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(WhereClause x, PrintContext ctx) {
        return "WHERE " + factory.whereExprPrinter().print(x.expr, ctx);
    }
}
