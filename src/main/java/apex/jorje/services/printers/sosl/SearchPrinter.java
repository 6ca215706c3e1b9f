/*
 * Builds the single-line text of a search by joining its clauses in a fixed order: FIND, then the
 * optional IN, RETURNING, division, data category, snippet and network clauses, the other WITH
 * entries, LIMIT, and the UPDATE statistics.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.Search;
import apex.jorje.services.printers.ListPrinter;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.soql.QueryPrinter;

/**
 * Prints a search on one line, keywords in capitals.
 */
public class SearchPrinter implements Printer<Search> {
    private final PrinterFactory factory;

    public SearchPrinter(PrinterFactory factory) {
        this.factory = factory;
    }

    /**
     * Each optional clause is printed after a space through the query printer's clause helper. The
     * other WITH entries are joined by spaces, and the statistics follow " UPDATE " and are
     * separated by commas.
     */
    public String print(Search x, PrintContext ctx) {
        // Printed left to right, so the binds are recorded in the order of the text.
        return factory.findPrinter().print(x.find, ctx)
                + QueryPrinter.clause(factory.inPrinter()).print(x.in, ctx)
                + QueryPrinter.clause(factory.returningPrinter()).print(x.returning, ctx)
                + QueryPrinter.clause(factory.withDivisionPrinter()).print(x.division, ctx)
                + QueryPrinter.clause(factory.withDataCategoryPrinter()).print(x.dataCategory, ctx)
                + QueryPrinter.clause(factory.withSnippetPrinter()).print(x.snippet, ctx)
                + QueryPrinter.clause(factory.withNetworkPrinter()).print(x.network, ctx)
                + ListPrinter.create(factory.soslWithClausePrinter(), " ", " ", "").print(x.withs, ctx)
                + QueryPrinter.clause(factory.limitPrinter()).print(x.limit, ctx)
                + ListPrinter.create(factory.updateStatsOptionsPrinter(), ", ", " UPDATE ", "").print(x.updateStats, ctx);
    }
}
