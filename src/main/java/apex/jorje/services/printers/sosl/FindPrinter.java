/*
 * Prints the FIND clause of a search either as literal search text or as a bind expression.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.FindClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints FIND and the quoted search text or a bind.
 */
public class FindPrinter implements Printer<FindClause> {
    private final PrinterFactory factory;

    public FindPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(FindClause x, PrintContext ctx) {
        return x.match(new FindClause.MatchBlock<String>() {
            public String _case(FindClause.FindString x) {
                // The search text is placed between single quotes as stored.
                return "FIND '" + x.search + "'";
            }

            public String _case(FindClause.FindBind x) {
                // A bind goes to the shared bind printer, and no quotes are added.
                return "FIND " + factory.bindExprPrinter().print(x.bind, ctx);
            }
        });
    }
}
