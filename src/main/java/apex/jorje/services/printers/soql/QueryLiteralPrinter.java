/*
 * Converts a query literal to text by kind: strings are put between single quotes, null and
 * booleans become capitalized keywords, numbers are written in plain notation, and date, date
 * formula and currency values are emitted as their stored text.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints a literal of a query; a string between single quotes.
 */
public class QueryLiteralPrinter implements Printer<QueryLiteral> {
    public String print(QueryLiteral x, PrintContext ctx) {
        return x.match(new QueryLiteral.MatchBlock<String>() {
            public String _case(QueryLiteral.QueryString x) {
                return "'" + x.value + "'";
            }

            public String _case(QueryLiteral.QueryNull x) {
                return "NULL";
            }

            public String _case(QueryLiteral.QueryTrue x) {
                return "TRUE";
            }

            public String _case(QueryLiteral.QueryFalse x) {
                return "FALSE";
            }

            public String _case(QueryLiteral.QueryNumber x) {
                // toPlainString writes no exponent, so a value held as 1E+3 prints as 1000.
                return x.value.toPlainString();
            }

            public String _case(QueryLiteral.QueryDateTime x) {
                // The stored text is emitted as it is, without quotes.
                return x.value;
            }

            public String _case(QueryLiteral.QueryDateFormula x) {
                return x.value;
            }

            public String _case(QueryLiteral.QueryCurrency x) {
                return x.value;
            }
        });
    }
}
