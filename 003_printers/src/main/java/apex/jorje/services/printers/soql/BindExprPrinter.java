package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Records a bind expression in the context and prints its placeholder: the n-th bind of the
 * context (counted from 1) prints as :tmpVarn.
 */
public class BindExprPrinter implements Printer<BindExpr> {
    /**
     * Built with the factory like its neighbours, but prints without it.
     */
    public BindExprPrinter(PrinterFactory factory) {
    }

    public String print(BindExpr x, PrintContext ctx) {
        ctx.addBindExpr(x.expr);
        return ":tmpVar" + ctx.getBindExprs().size();
    }
}
