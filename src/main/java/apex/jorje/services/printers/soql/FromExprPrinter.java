/*
 * Prints one FROM entry as its table path followed by an optional alias.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.FromExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints an entity of FROM with its alias.
 */
public class FromExprPrinter implements Printer<FromExpr> {
    private final PrinterFactory factory;

    public FromExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(FromExpr x, PrintContext ctx) {
        // The alias goes through the query printer's optional-clause helper, so a present alias is
        // preceded by a space, as in Account a, and an absent one adds nothing.
        return factory.fieldIdentifierPrinter().print(x.table, ctx)
                + QueryPrinter.clause(factory.identifierPrinter()).print(x.alias, ctx);
    }
}
