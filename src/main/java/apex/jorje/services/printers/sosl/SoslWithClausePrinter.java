package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.SoslWithClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints WITH and an option, with = 'value' if it has one.
 */
public class SoslWithClausePrinter implements Printer<SoslWithClause> {
    /**
     * Built with the factory like its neighbours, but prints without it.
     */
    public SoslWithClausePrinter(PrinterFactory factory) {
    }

    public String print(SoslWithClause x, PrintContext ctx) {
        // Only the value is quoted. An option without a value prints as WITH followed by the
        // option alone.
        return "WITH " + x.option + x.value.map(value -> " = '" + value + "'").orElse("");
    }
}
