/*
 * Prints USING followed by the output of the injected USING expression printer, which with
 * UsingExprPrinter gives USING SCOPE and the scope name.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints USING SCOPE name.
 */
public class SoqlUsingPrinter implements Printer<SoqlUsingClause> {
    private final Printer<UsingExpr> usingExprPrinter;

    public SoqlUsingPrinter(Printer<UsingExpr> usingExprPrinter) {
        this.usingExprPrinter = usingExprPrinter;
    }

    public String print(SoqlUsingClause x, PrintContext ctx) {
        return "USING " + usingExprPrinter.print(x.expr, ctx);
    }
}
