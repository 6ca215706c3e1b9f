package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ColonExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a relative date with its number, e.g. LAST_N_DAYS:5.
 */
public class ColonExprPrinter implements Printer<ColonExpr> {
    public String print(ColonExpr x, PrintContext ctx) {
        // The name and value are joined by the colon with no spaces: NEXT_N_WEEKS:2.
        return x.name + ":" + x.value;
    }
}
