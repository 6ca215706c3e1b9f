/*
 * Renders a WITH DATA CATEGORY clause by handing each category selection to the factory's
 * data-category printer and joining the pieces.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints WITH DATA CATEGORY and its selections.
 */
public class WithDataCategoryPrinter implements Printer<WithDataCategoryClause> {
    private final PrinterFactory factory;

    public WithDataCategoryPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(WithDataCategoryClause x, PrintContext ctx) {
        // The selections are joined with " AND " after the "WITH DATA CATEGORY " prefix, so two
        // selections A and B print as WITH DATA CATEGORY A AND B.
        return ListPrinter.create(factory.dataCategoryPrinter(), " AND ", "WITH DATA CATEGORY ", "").print(x.categories, ctx);
    }
}
