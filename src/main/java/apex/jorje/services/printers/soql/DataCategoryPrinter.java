/*
 * Prints a data category filter as the group, the selector and the categories, joined by single
 * spaces. A single category prints bare, and any other number of categories is put in parentheses.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DataCategory;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a data category selection; several categories go in parentheses.
 */
public class DataCategoryPrinter implements Printer<DataCategory> {
    private final PrinterFactory factory;

    public DataCategoryPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(DataCategory x, PrintContext ctx) {
        // The categories are joined with ", ", and the count test below then decides whether to
        // add parentheses.
        String categories = ListPrinter.create(factory.identifierPrinter(), ", ", "", "").print(x.categories, ctx);
        // Group G with selector AT gives "G AT usa" for one category and "G AT (usa, uk)" for two.
        return factory.identifierPrinter().print(x.group, ctx) + " " + x.selector + " "
                + (x.categories.size() == 1 ? categories : "(" + categories + ")");
    }
}
