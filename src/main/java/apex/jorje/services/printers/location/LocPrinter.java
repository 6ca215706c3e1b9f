package apex.jorje.services.printers.location;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;

/**
 * Prints where a location starts, e.g. "line 3, column 5", or "unknown location" for one that is not
 * in the source.
 */
public class LocPrinter implements Printer<Location> {
    public String print(Location x, PrintContext ctx) {
        // Only the start line and column print. A location that is not real has no usable
        // position, so it prints as fixed text.
        return Locations.isReal(x) ? "line " + x.line + ", column " + x.column : "unknown location";
    }
}
