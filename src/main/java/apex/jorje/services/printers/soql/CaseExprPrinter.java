/*
 * Builds a TYPEOF expression from four parts in order: the case operator, each WHEN part preceded
 * by a space, the optional ELSE part through the query clause helper, and a closing " END".
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.CaseExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints TYPEOF ... END.
 */
public class CaseExprPrinter implements Printer<CaseExpr> {
    private final PrinterFactory factory;

    public CaseExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(CaseExpr x, PrintContext ctx) {
        // The WHEN parts are joined with single spaces, and the list's leading space separates the
        // first one from the TYPEOF field.
        return factory.caseOpPrinter().print(x.op, ctx)
                + ListPrinter.create(factory.whenExprPrinter(), " ", " ", "").print(x.whenExprs, ctx)
                + QueryPrinter.clause(factory.elseExprPrinter()).print(x.elseExpr, ctx)
                + " END";
    }
}
