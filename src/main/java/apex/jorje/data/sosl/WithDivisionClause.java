package apex.jorje.data.sosl;

/**
 * WITH DIVISION = 'value'; value is the text between the quotes.
 */
public final class WithDivisionClause {
    /**
     * Held without its quotes, so whatever prints it must add them.
     */
    public final String value;

    public WithDivisionClause(String value) {
        this.value = value;
    }

    public static WithDivisionClause _WithDivisionClause(String value) {
        return new WithDivisionClause(value);
    }
}
