/*
 * Prints HAVING followed by its condition, which goes through the same condition printer as WHERE,
 * so AND, OR and NOT operands are parenthesized the same way.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.HavingClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints HAVING and its condition.
 */
public class HavingPrinter implements Printer<HavingClause> {
    private final PrinterFactory factory;

    public HavingPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(HavingClause x, PrintContext ctx) {
        return "HAVING " + factory.whereExprPrinter().print(x.expr, ctx);
    }
}
