/*
 * Renders a SOSL USING clause from its list-view name and does not use the print context.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints USING LISTVIEW = name.
 */
public class SoslUsingPrinter implements Printer<SoslUsingClause> {
    public String print(SoslUsingClause x, PrintContext ctx) {
        // The name goes in as is, without the quotes that WITH DIVISION puts around its value.
        return "USING LISTVIEW = " + x.listView.value;
    }
}
