/*
 * Prints a tracking type as the string form of its value; the query printer places several of them
 * after the query, separated by spaces.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.soql.TrackingType;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints FOR VIEW or FOR REFERENCE.
 */
public class TrackingTypePrinter implements Printer<TrackingType> {
    public String print(TrackingType x, PrintContext ctx) {
        return x.toString();
    }
}
