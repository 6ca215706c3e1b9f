/*
 * Prints LIMIT followed by its count, which comes from the factory's soslNumberClausePrinter and
 * may be a literal number or a bind, e.g. LIMIT 10.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.LimitClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints LIMIT and its count.
 */
public class LimitPrinter implements Printer<LimitClause> {
    private final PrinterFactory factory;

    public LimitPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(LimitClause x, PrintContext ctx) {
        return "LIMIT " + factory.soslNumberClausePrinter().print(x.value, ctx);
    }
}
