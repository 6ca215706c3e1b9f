/*
 * Gathers the clauses of one search, with FIND as the only part that is not wrapped in an Optional
 * or a List. Clauses that appear at most once are Optional; withs and updateStats are Lists, since
 * each can hold several entries.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.UpdateStatsClause;

import java.util.List;
import java.util.Optional;

/**
 * A SOSL search: FIND and its optional clauses, in the order they are printed.
 */
public final class Search {
    public final FindClause find;
    public final Optional<InClause> in;
    public final Optional<ReturningClause> returning;
    public final Optional<WithDivisionClause> division;
    public final Optional<WithDataCategoryClause> dataCategory;
    public final Optional<WithSnippetClause> snippet;
    public final Optional<WithNetworkClause> network;
    /**
     * Holds the WITH options that have no field of their own (PRICEBOOKID, METADATA, USER_MODE and
     * SYSTEM_MODE), in the order given; the division, data category, snippet and network forms
     * have their own fields above.
     */
    public final List<SoslWithClause> withs;
    public final Optional<LimitClause> limit;
    /**
     * A list, so both TRACKING and VIEWSTAT can be held at once.
     */
    public final List<UpdateStatsClause> updateStats;

    public Search(FindClause find, Optional<InClause> in, Optional<ReturningClause> returning, Optional<WithDivisionClause> division, Optional<WithDataCategoryClause> dataCategory, Optional<WithSnippetClause> snippet, Optional<WithNetworkClause> network, List<SoslWithClause> withs, Optional<LimitClause> limit, List<UpdateStatsClause> updateStats) {
        this.find = find;
        this.in = in;
        this.returning = returning;
        this.division = division;
        this.dataCategory = dataCategory;
        this.snippet = snippet;
        this.network = network;
        this.withs = withs;
        this.limit = limit;
        this.updateStats = updateStats;
    }

    /**
     * Takes the same ten arguments as the constructor, in the same order. Each parameter has a
     * distinct type, so the compiler rejects arguments passed in the wrong position.
     */
    public static Search _Search(FindClause find, Optional<InClause> in, Optional<ReturningClause> returning, Optional<WithDivisionClause> division, Optional<WithDataCategoryClause> dataCategory, Optional<WithSnippetClause> snippet, Optional<WithNetworkClause> network, List<SoslWithClause> withs, Optional<LimitClause> limit, List<UpdateStatsClause> updateStats) {
        return new Search(find, in, returning, division, dataCategory, snippet, network, withs, limit, updateStats);
    }
}
