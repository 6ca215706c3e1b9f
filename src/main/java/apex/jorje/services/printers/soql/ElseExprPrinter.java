/*
 * Builds the ELSE branch of a SOQL type-case select by listing field identifiers after the ELSE
 * keyword, each printed by the factory's field identifier printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.ElseExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints ELSE fields.
 */
public class ElseExprPrinter implements Printer<ElseExpr> {
    private final PrinterFactory factory;

    public ElseExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(ElseExpr x, PrintContext ctx) {
        // Fields are joined with commas, so the identifiers Name and Phone give ELSE Name, Phone.
        return ListPrinter.create(factory.fieldIdentifierPrinter(), ", ", "ELSE ", "").print(x.identifiers, ctx);
    }
}
