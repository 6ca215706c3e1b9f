package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints WITH DIVISION = 'value'.
 */
public class WithDivisionPrinter implements Printer<WithDivisionClause> {
    /**
     * Built with the factory like its neighbours, but prints without it.
     */
    public WithDivisionPrinter(PrinterFactory factory) {
    }

    public String print(WithDivisionClause x, PrintContext ctx) {
        // Prints the stored value verbatim between single quotes; value abc gives WITH DIVISION =
        // 'abc'.
        return "WITH DIVISION = '" + x.value + "'";
    }
}
