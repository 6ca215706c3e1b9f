package apex.jorje.data.soql;

/**
 * The statistics named after UPDATE at the end of a query or search.
 */
public enum UpdateStatsClause {
    /**
     * No text is held, so toString gives the constant name itself.
     */
    TRACKING,
    VIEWSTAT
}
