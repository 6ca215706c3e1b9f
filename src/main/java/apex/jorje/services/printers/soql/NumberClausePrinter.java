/*
 * Turns the count of a LIMIT or OFFSET into text by matching on its two forms, a literal number or
 * a bind expression.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.NumberClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints the count of LIMIT or OFFSET: a number or a bind.
 */
public class NumberClausePrinter implements Printer<NumberClause> {
    private final PrinterFactory factory;

    public NumberClausePrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(NumberClause x, PrintContext ctx) {
        return x.match(new NumberClause.MatchBlock<String>() {
            public String _case(NumberClause.NumberValue x) {
                // A literal is converted with String.valueOf, so a value of 10 prints as 10 with
                // no keyword; the caller adds LIMIT or OFFSET.
                return String.valueOf(x.value);
            }

            public String _case(NumberClause.NumberBind x) {
                // A bind is handed to the shared bind printer with the same context as the rest of
                // the query.
                return factory.bindExprPrinter().print(x.bind, ctx);
            }
        });
    }
}
