/*
 * Prints OFFSET followed by its count from the same soslNumberClausePrinter used for LIMIT, so a
 * literal or a bind is written the same way in both clauses, e.g. OFFSET 20.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.OffsetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints OFFSET and its count.
 */
public class OffsetPrinter implements Printer<OffsetClause> {
    private final PrinterFactory factory;

    public OffsetPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(OffsetClause x, PrintContext ctx) {
        return "OFFSET " + factory.soslNumberClausePrinter().print(x.value, ctx);
    }
}
