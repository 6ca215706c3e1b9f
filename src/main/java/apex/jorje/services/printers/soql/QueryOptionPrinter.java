/*
 * Prints a query option as the string form of its value; the query printer joins several of them
 * with spaces after the other clauses.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryOption;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints ALL ROWS or FOR UPDATE.
 */
public class QueryOptionPrinter implements Printer<QueryOption> {
    public String print(QueryOption x, PrintContext ctx) {
        return x.toString();
    }
}
