package apex.jorje.data.sosl;

import java.util.List;

/**
 * WITH NETWORK: the network ids, each the text between its quotes.
 */
public final class WithNetworkClause {
    /**
     * Holds one id per entry, in list order, each without its quotes.
     */
    public final List<String> networks;

    public WithNetworkClause(List<String> networks) {
        this.networks = networks;
    }

    public static WithNetworkClause _WithNetworkClause(List<String> networks) {
        return new WithNetworkClause(networks);
    }
}
