/*
 * Prints the SELECT clause either as a comma-separated list of entries or, for a count query, as
 * the fixed text SELECT COUNT().
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.SelectClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints SELECT and the select list.
 */
public class SelectPrinter implements Printer<SelectClause> {
    private final PrinterFactory factory;

    public SelectPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(SelectClause x, PrintContext ctx) {
        return x.match(new SelectClause.MatchBlock<String>() {
            public String _case(SelectClause.SelectColumnClause x) {
                // Entries are printed by the select-entry printer, e.g. SELECT Id, (SELECT Name
                // FROM Contacts).
                return ListPrinter.create(factory.selectExprPrinter(), ", ", "SELECT ", "").print(x.exprs, ctx);
            }

            public String _case(SelectClause.SelectCountClause x) {
                // The count form has no fields to print; the query printer separately marks such a
                // query as a count query in the context.
                return "SELECT COUNT()";
            }
        });
    }
}
