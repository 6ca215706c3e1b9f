/*
 * Renders a condition tree recursively by matching on its node kind. AND and OR join their
 * operands with the keyword, NOT puts itself before one operand, and comparison and distance nodes
 * print their left side, operator and value separated by spaces.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a condition. Inside AND, OR and NOT, a condition that is itself AND, OR or NOT is put
 * in parentheses, as the grammar asks.
 */
public class WhereExprPrinter implements Printer<WhereExpr> {
    /**
     * Comparison and distance nodes print bare, and any other operand gets parentheses, so an AND
     * holding an OR gives A = 1 AND (B = 2 OR C = 3), and NOT of NOT gives NOT (NOT ...).
     */
    private final Printer<WhereExpr> operandPrinter = (x, ctx) ->
            x instanceof WhereExpr.WhereOpExpr || x instanceof WhereExpr.WhereDistanceExpr
                    ? print(x, ctx) : "(" + print(x, ctx) + ")";
    private final PrinterFactory factory;

    public WhereExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(WhereExpr x, PrintContext ctx) {
        return x.match(new WhereExpr.MatchBlock<String>() {
            public String _case(WhereExpr.WhereAndExpr x) {
                return ListPrinter.create(operandPrinter, " AND ", "", "").print(x.exprs, ctx);
            }

            public String _case(WhereExpr.WhereOrExpr x) {
                return ListPrinter.create(operandPrinter, " OR ", "", "").print(x.exprs, ctx);
            }

            public String _case(WhereExpr.WhereNotExpr x) {
                return "NOT " + operandPrinter.print(x.expr, ctx);
            }

            public String _case(WhereExpr.WhereOpExpr x) {
                // The field, operator and value each come from their own factory printer and are
                // joined with single spaces.
                return factory.fieldPrinter().print(x.field, ctx) + " " + factory.queryOpPrinter().print(x.op, ctx)
                        + " " + factory.queryExprPrinter().print(x.expr, ctx);
            }

            public String _case(WhereExpr.WhereDistanceExpr x) {
                return factory.distanceFunctionExprPrinter().print(x.distance, ctx) + " "
                        + factory.queryOpPrinter().print(x.op, ctx) + " " + factory.queryExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
