package apex.jorje.services.printers.sosl;

import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.Printer;
import apex.jorje.services.printers.PrinterFactory;

import java.util.stream.Collectors;

/**
 * Prints WITH NETWORK IN ('id', ...).
 */
public class WithNetworkPrinter implements Printer<WithNetworkClause> {
    /**
     * Built with the factory like its neighbours, but prints without it.
     */
    public WithNetworkPrinter(PrinterFactory factory) {
    }

    public String print(WithNetworkClause x, PrintContext ctx) {
        // Each id is quoted and joined with ", ". Ids a and b give WITH NETWORK IN ('a', 'b'), and
        // an empty list gives WITH NETWORK IN ().
        return x.networks.stream().map(network -> "'" + network + "'")
                .collect(Collectors.joining(", ", "WITH NETWORK IN (", ")"));
    }
}
