/*
 * Prints one statistic after UPDATE using the value's name(), so the declared constant name is the
 * output text; the callers join several with commas.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints one statistic named after UPDATE.
 */
public class UpdateStatsOptionsPrinter implements Printer<UpdateStatsClause> {
    public String print(UpdateStatsClause x, PrintContext ctx) {
        return x.name();
    }
}
