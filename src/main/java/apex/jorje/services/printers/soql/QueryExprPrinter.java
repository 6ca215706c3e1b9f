/*
 * Prints the right-hand value of a condition by matching on its kind: a literal, a bind, a
 * parenthesized list, a subquery, a colon expression or a GEOLOCATION pair. Most kinds go to their
 * own factory printer, while list elements and coordinates recurse into this printer.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints a value of a condition.
 */
public class QueryExprPrinter implements Printer<QueryExpr> {
    private final PrinterFactory factory;

    public QueryExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(QueryExpr x, PrintContext ctx) {
        return x.match(new QueryExpr.MatchBlock<String>() {
            public String _case(QueryExpr.QueryLiteralExpr x) {
                return factory.queryLiteralPrinter().print(x.literal, ctx);
            }

            public String _case(QueryExpr.QueryBindExpr x) {
                return factory.bindExprPrinter().print(x.bind, ctx);
            }

            public String _case(QueryExpr.QueryListExpr x) {
                // Elements are printed with this same printer, so a list may hold any value kind,
                // e.g. ('a', 'b').
                return ListPrinter.create(QueryExprPrinter.this, ", ", "(", ")").print(x.exprs, ctx);
            }

            public String _case(QueryExpr.QueryInnerExpr x) {
                // The query printer records an entity only when the context has none yet, so a
                // subquery printed here keeps the outer query's entity and flags.
                return "(" + factory.queryPrinter().print(x.query, ctx) + ")";
            }

            public String _case(QueryExpr.QueryColonExpr x) {
                return factory.colonExprPrinter().print(x.expr, ctx);
            }

            public String _case(QueryExpr.QueryGeolocationExpr x) {
                // Both coordinates recurse through this printer, giving e.g. GEOLOCATION(37.7,
                // -122.4).
                return "GEOLOCATION(" + print(x.latitude, ctx) + ", " + print(x.longitude, ctx) + ")";
            }
        });
    }
}
