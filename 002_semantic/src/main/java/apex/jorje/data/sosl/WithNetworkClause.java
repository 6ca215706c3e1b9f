package apex.jorje.data.sosl;

import apex.jorje.data.Location;

import java.util.List;

/**
 * WITH NETWORK: the network ids, each the text between its quotes.
 */
public final class WithNetworkClause {
    public final Location loc;
    public final List<String> networks;

    public WithNetworkClause(Location loc, List<String> networks) {
        this.loc = loc;
        this.networks = networks;
    }

    public static WithNetworkClause _WithNetworkClause(Location loc, List<String> networks) {
        return new WithNetworkClause(loc, networks);
    }
}
