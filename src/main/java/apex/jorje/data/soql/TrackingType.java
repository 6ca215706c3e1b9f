package apex.jorje.data.soql;

/**
 * FOR VIEW and FOR REFERENCE; toString gives the clause as printed.
 */
public enum TrackingType {
    FOR_VIEW("FOR VIEW"),
    FOR_REFERENCE("FOR REFERENCE");

    private final String text;

    TrackingType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the printed form with a space, such as "FOR VIEW". name() gives FOR_VIEW.
        return text;
    }
}
