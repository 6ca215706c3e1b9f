/*
 * Prints one select-list entry by kind: a field, a distance function or a parenthesized subquery,
 * each followed by an optional alias, or a case expression printed entirely by its own printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints an entry of a select list with its alias.
 */
public class SelectExprPrinter implements Printer<SelectExpr> {
    private final PrinterFactory factory;

    public SelectExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(SelectExpr x, PrintContext ctx) {
        // Built once per call and shared by the branches; a present alias is preceded by a space,
        // as in MAX(Amount) total, and an absent one adds nothing.
        final Printer<Optional<Identifier>> aliasPrinter = QueryPrinter.clause(factory.identifierPrinter());
        return x.match(new SelectExpr.MatchBlock<String>() {
            public String _case(SelectExpr.SelectColumnExpr x) {
                return factory.fieldPrinter().print(x.field, ctx) + aliasPrinter.print(x.alias, ctx);
            }

            public String _case(SelectExpr.SelectDistanceExpr x) {
                return factory.distanceFunctionExprPrinter().print(x.expr, ctx) + aliasPrinter.print(x.alias, ctx);
            }

            public String _case(SelectExpr.SelectInnerQuery x) {
                // The subquery goes through the same query printer, which leaves the outer query's
                // recorded entity untouched because it is already set.
                return "(" + factory.queryPrinter().print(x.query, ctx) + ")" + aliasPrinter.print(x.alias, ctx);
            }

            public String _case(SelectExpr.SelectCaseExpr x) {
                return factory.caseExprPrinter().print(x.expr, ctx);
            }
        });
    }
}
