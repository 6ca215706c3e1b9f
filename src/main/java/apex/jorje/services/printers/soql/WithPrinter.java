/*
 * Prints a query's WITH clause in one of three forms: data categories joined with AND after WITH
 * DATA CATEGORY, a mode value after WITH, or a condition after WITH.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WithClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a WITH clause of a query.
 */
public class WithPrinter implements Printer<WithClause> {
    private final PrinterFactory factory;

    public WithPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(WithClause x, PrintContext ctx) {
        return x.match(new WithClause.MatchBlock<String>() {
            public String _case(WithClause.WithDataCategories x) {
                // Two categories give WITH DATA CATEGORY a AND b, each rendered by the data
                // category printer.
                return ListPrinter.create(factory.dataCategoryPrinter(), " AND ", "WITH DATA CATEGORY ", "")
                        .print(x.categories, ctx);
            }

            public String _case(WithClause.WithMode x) {
                // The mode is written through its string form.
                return "WITH " + x.mode;
            }

            public String _case(WithClause.WithExpr x) {
                // The condition reuses the WHERE condition printer, so the same parentheses rules
                // apply.
                return "WITH " + factory.whereExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
