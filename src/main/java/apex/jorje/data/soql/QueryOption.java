package apex.jorje.data.soql;

/**
 * ALL ROWS and FOR UPDATE; toString gives the clause as printed.
 */
public enum QueryOption {
    INCLUDE_DELETED("ALL ROWS"),
    LOCK_ROWS("FOR UPDATE");

    private final String text;

    QueryOption(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the printed form, such as "ALL ROWS". name() still gives INCLUDE_DELETED.
        return text;
    }
}
