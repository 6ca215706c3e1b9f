package apex.jorje.data.soql;

/**
 * The comparison operators of a condition; toString gives the operator as printed (<> is read as
 * !=).
 */
public enum QueryOp {
    EQUALS("="),
    NOT_EQUALS("!="),
    LESS_THAN("<"),
    LESS_THAN_EQUALS("<="),
    GREATER_THAN(">"),
    GREATER_THAN_EQUALS(">="),
    LIKE("LIKE"),
    IN("IN"),
    NOT_IN("NOT IN"),
    INCLUDES("INCLUDES"),
    EXCLUDES("EXCLUDES");

    private final String text;

    QueryOp(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the printed form, not the constant name: NOT_IN gives "NOT IN" and NOT_EQUALS
        // gives "!=". Use name() for the constant.
        return text;
    }
}
