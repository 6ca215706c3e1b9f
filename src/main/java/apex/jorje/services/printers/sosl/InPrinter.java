/*
 * Prints the search scope from the value's name() between IN and FIELDS, so a constant named ALL
 * gives IN ALL FIELDS.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.InClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints IN ... FIELDS.
 */
public class InPrinter implements Printer<InClause> {
    public String print(InClause x, PrintContext ctx) {
        return "IN " + x.name() + " FIELDS";
    }
}
