/*
 * Renders GROUP BY with its field list, wrapping the list in the grouping function when one is
 * given, and appends an optional HAVING clause after a space.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.GroupByClause;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

/**
 * Prints GROUP BY, its fields (inside ROLLUP or CUBE if given) and HAVING.
 */
public class GroupByPrinter implements Printer<GroupByClause> {
    private final PrinterFactory factory;

    public GroupByPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    public String print(GroupByClause x, PrintContext ctx) {
        // The field list is built first so it can be placed either bare or inside the grouping's
        // parentheses.
        String fields = ListPrinter.create(factory.fieldPrinter(), ", ", "", "").print(x.fields, ctx);
        // A grouping of ROLLUP with fields Type and Name gives GROUP BY ROLLUP(Type, Name);
        // without a grouping the result is GROUP BY Type, Name.
        return "GROUP BY " + x.grouping.map(grouping -> grouping + "(" + fields + ")").orElse(fields)
                + QueryPrinter.clause(factory.havingPrinter()).print(x.having, ctx);
    }
}
