package apex.jorje.data.ast;

/**
 * The prefix operators. toString gives the operator as written.
 */
public enum PrefixOp {
    POSITIVE("+"),
    NEGATIVE("-"),
    NOT("!"),
    BITWISE_NOT("~"),
    /**
     * These share names with PostfixOp.INC and DEC but belong to a different enum type, so they
     * never compare equal.
     */
    INC("++"),
    DEC("--");

    private final String symbol;

    PrefixOp(String symbol) {
        this.symbol = symbol;
    }

    /**
     * True for ++ and --, which store into their operand.
     */
    public boolean isIncOrDec() {
        // Also update this method if another storing operator is added.
        return this == INC || this == DEC;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
