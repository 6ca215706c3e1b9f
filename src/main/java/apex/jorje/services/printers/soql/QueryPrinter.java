package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.ast.OptionalPrinter;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Prints a query on one line, keywords in capitals. For the outermost query it records in the
 * context its entity and whether it is a count, aggregate or FOR UPDATE query.
 */
public class QueryPrinter implements Printer<Query> {
    /**
     * Held in lower case. Function names are lowered with Locale.ROOT before lookup, so MAX and
     * Max both match.
     */
    private static final Set<String> AGGREGATE_FUNCTIONS =
            ImmutableSet.of("avg", "count", "count_distinct", "min", "max", "sum");

    private final PrinterFactory factory;

    public QueryPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(Query x, PrintContext ctx) {
        // The outermost query is printed first, so its inner queries find the entity already set.
        if (ctx.getEntity() == null) {
            // A count query is never marked aggregate, even when it has GROUP BY.
            boolean count = x.select instanceof SelectClause.SelectCountClause;
            // get(0) throws if FROM has no entity. Only the first entity is recorded.
            ctx.setEntity(x.from.exprs.get(0).table);
            ctx.setCountQuery(count);
            // For example, SELECT Name FROM A GROUP BY Name counts as aggregate, and so does
            // SELECT FORMAT(MAX(Amount)) FROM A.
            ctx.setAggregate(!count && (x.groupBy.isPresent() || hasAggregateFunction(x.select)));
            // Only the LOCK_ROWS option marks the query as FOR UPDATE.
            ctx.setForUpdate(x.options.contains(QueryOption.LOCK_ROWS));
        }
        // Printed left to right, so the binds are recorded in the order of the text.
        return factory.selectPrinter().print(x.select, ctx)
                + " " + factory.fromPrinter().print(x.from, ctx)
                + clause(factory.soqlUsingClausePrinter()).print(x.using, ctx)
                + clause(factory.wherePrinter()).print(x.where, ctx)
                + clause(factory.withPrinter()).print(x.with, ctx)
                + clause(factory.groupByPrinter()).print(x.groupBy, ctx)
                + clause(factory.orderByPrinter()).print(x.orderBy, ctx)
                + clause(factory.limitPrinter()).print(x.limit, ctx)
                + clause(factory.offsetPrinter()).print(x.offset, ctx)
                + ListPrinter.create(factory.queryOptionPrinter(), " ", " ", "").print(x.options, ctx)
                + ListPrinter.create(factory.trackingTypePrinter(), " ", " ", "").print(x.tracking, ctx)
                + ListPrinter.create(factory.updateStatsOptionsPrinter(), ", ", " UPDATE ", "").print(x.updateStats, ctx);
    }

    /**
     * Prints an optional clause after a space, and an absent one as nothing.
     */
    public static <T> Printer<Optional<T>> clause(Printer<T> printer) {
        // Public and static so that the SOSL printers add their optional clauses the same way.
        return OptionalPrinter.create(printer, "", " ", "");
    }

    /**
     * True if a selected field is inside an aggregate function, as in SELECT MAX(Amount) FROM A.
     */
    private static boolean hasAggregateFunction(SelectClause select) {
        // Only plain columns are checked; distance, inner query and CASE entries never count. Any
        // function in a chain counts, not only the outermost.
        return select instanceof SelectClause.SelectColumnClause columns && columns.exprs.stream()
                .anyMatch(e -> e instanceof SelectExpr.SelectColumnExpr column && column.field.functions.stream()
                        .anyMatch(f -> AGGREGATE_FUNCTIONS.contains(f.value.toLowerCase(Locale.ROOT))));
    }
}
