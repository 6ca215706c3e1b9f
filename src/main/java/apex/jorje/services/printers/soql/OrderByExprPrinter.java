/*
 * Prints one ORDER BY key, which is either a field or a distance function, and appends its
 * optional direction and null ordering through a shared helper.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.Optional;

/**
 * Prints a key of ORDER BY with its direction and null ordering.
 */
public class OrderByExprPrinter implements Printer<OrderByExpr> {
    private final PrinterFactory factory;

    public OrderByExprPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(OrderByExpr x, PrintContext ctx) {
        return x.match(new OrderByExpr.MatchBlock<String>() {
            public String _case(OrderByExpr.OrderByValue x) {
                return factory.fieldPrinter().print(x.field, ctx) + order(x.direction, x.nulls);
            }

            public String _case(OrderByExpr.OrderByDistance x) {
                return factory.distanceFunctionExprPrinter().print(x.distance, ctx) + order(x.direction, x.nulls);
            }
        });
    }

    /**
     * Builds the suffix for both key kinds from the values' string forms: direction DESC with
     * nulls LAST gives " DESC NULLS LAST", only nulls FIRST gives " NULLS FIRST", and neither
     * gives an empty string, so the key stands alone.
     */
    private static String order(Optional<OrderByExpr.Direction> direction, Optional<OrderByExpr.Nulls> nulls) {
        return direction.map(d -> " " + d).orElse("") + nulls.map(n -> " NULLS " + n).orElse("");
    }
}
