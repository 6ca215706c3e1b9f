/*
 * Prints a comparison operator as the string form of its value, so the output is whatever that
 * value's toString returns.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a comparison operator.
 */
public class QueryOpPrinter implements Printer<QueryOp> {
    public String print(QueryOp x, PrintContext ctx) {
        return x.toString();
    }
}
