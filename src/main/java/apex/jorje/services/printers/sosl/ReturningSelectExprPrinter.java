/*
 * Prints the part after a returned object: comma-separated fields followed by optional WHERE,
 * USING, ORDER BY, LIMIT and OFFSET clauses, all inside one pair of parentheses.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.soql.QueryPrinter;

/**
 * Prints the fields and clauses of a returned object in parentheses.
 */
public class ReturningSelectExprPrinter implements Printer<ReturningSelectExpr> {
    private final PrinterFactory factory;

    public ReturningSelectExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(ReturningSelectExpr x, PrintContext ctx) {
        // Each optional clause goes through the query printer's clause helper, so a present one
        // adds a leading space and an absent one adds nothing, as in (Id, Name WHERE Name = 'x'
        // LIMIT 5). The order of the calls here is the order of the clauses in the output.
        return "(" + ListPrinter.create(factory.fieldPrinter(), ", ", "", "").print(x.fields, ctx)
                + QueryPrinter.clause(factory.wherePrinter()).print(x.where, ctx)
                + QueryPrinter.clause(factory.usingPrinter()).print(x.using, ctx)
                + QueryPrinter.clause(factory.orderByPrinter()).print(x.orderBy, ctx)
                + QueryPrinter.clause(factory.limitPrinter()).print(x.limit, ctx)
                + QueryPrinter.clause(factory.offsetPrinter()).print(x.offset, ctx) + ")";
    }
}
