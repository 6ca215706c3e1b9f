package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.BindExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Records a bind expression in the context and prints it as written, :expr. The expression is
 * printed in a context of its own, which is how the compiler names the bind's value.
 */
public class BindExprPrinter implements Printer<BindExpr> {
    private final PrinterFactory factory;

    public BindExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(BindExpr x, PrintContext ctx) {
        // The bind is recorded in the caller's context before its expression is printed.
        ctx.addBindExpr(x.expr);
        // A fresh context keeps anything recorded while printing the expression itself out of the
        // caller's context.
        return ":" + factory.exprPrinter().print(x.expr, new PrintContext());
    }
}
