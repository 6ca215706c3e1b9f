/*
 * Prints ORDER BY and its keys, each rendered by the factory's ORDER BY key printer and separated
 * by commas, e.g. ORDER BY Name DESC, CreatedDate.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.OrderByClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints ORDER BY and its keys.
 */
public class OrderByPrinter implements Printer<OrderByClause> {
    private final PrinterFactory factory;

    public OrderByPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(OrderByClause x, PrintContext ctx) {
        return ListPrinter.create(factory.orderByExprPrinter(), ", ", "ORDER BY ", "").print(x.exprs, ctx);
    }
}
