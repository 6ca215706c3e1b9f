/*
 * Prints a DISTANCE call from the field identifier, the location through the query expression
 * printer, and the unit inserted between single quotes as it stands; field f, a location printing
 * as L and unit mi give "DISTANCE(f, L, 'mi')".
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints DISTANCE(field, location, 'unit').
 */
public class DistanceFunctionExprPrinter implements Printer<DistanceFunctionExpr> {
    private final PrinterFactory factory;

    public DistanceFunctionExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(DistanceFunctionExpr x, PrintContext ctx) {
        return "DISTANCE(" + factory.fieldIdentifierPrinter().print(x.field, ctx) + ", "
                + factory.queryExprPrinter().print(x.location, ctx) + ", '" + x.unit + "')";
    }
}
