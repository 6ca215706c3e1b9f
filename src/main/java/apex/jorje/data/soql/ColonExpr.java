package apex.jorje.data.soql;

/**
 * A relative date with a number, such as LAST_N_DAYS:5.
 */
public final class ColonExpr {
    /**
     * For LAST_N_DAYS:5, name is LAST_N_DAYS and value is 5.
     */
    public final String name;
    public final int value;

    public ColonExpr(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public static ColonExpr _ColonExpr(String name, int value) {
        return new ColonExpr(name, value);
    }
}
