/*
 * Prints the opening of a TYPEOF expression as the keyword, a space and the field identifier; a
 * field named Owner gives "TYPEOF Owner", which the case expression printer then extends.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.CaseOp;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints TYPEOF and its field.
 */
public class CaseOpPrinter implements Printer<CaseOp> {
    private final PrinterFactory factory;

    public CaseOpPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(CaseOp x, PrintContext ctx) {
        return "TYPEOF " + factory.fieldIdentifierPrinter().print(x.identifier, ctx);
    }
}
