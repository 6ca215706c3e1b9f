package apex.jorje.data.ast;

/**
 * The operators of BooleanExpr: the comparisons and the logical AND and OR. toString gives the
 * operator as written.
 */
public enum BooleanOp {
    DOUBLE_EQUAL("=="),
    TRIPLE_EQUAL("==="),
    NOT_EQUAL("!="),
    ALT_NOT_EQUAL("<>"),
    NOT_TRIPLE_EQUAL("!=="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_THAN_EQUAL("<="),
    GREATER_THAN_EQUAL(">="),
    AND("&&"),
    OR("||");

    /**
     * toString returns this symbol, so printing an operator gives the source text, such as "<=",
     * and never the constant name LESS_THAN.
     */
    private final String symbol;

    BooleanOp(String symbol) {
        this.symbol = symbol;
    }

    /**
     * True for every operator except AND and OR.
     */
    public boolean isComparison() {
        // AND and OR are listed as the exceptions, so any constant added to this enum counts as a
        // comparison unless it is also excluded here.
        return this != AND && this != OR;
    }

    /**
     * False for null, which callers get for an expression that has no boolean operator.
     */
    public static boolean isComparison(BooleanOp op) {
        return op != null && op.isComparison();
    }

    /**
     * True for == and ===.
     */
    public boolean isEqual() {
        return this == DOUBLE_EQUAL || this == TRIPLE_EQUAL;
    }

    /**
     * True for !=, <> and !==.
     */
    public boolean isNotEqual() {
        return this == NOT_EQUAL || this == ALT_NOT_EQUAL || this == NOT_TRIPLE_EQUAL;
    }

    /**
     * True for the equality and inequality operators, false for the ordering ones and AND and OR.
     */
    public boolean isEquality() {
        return isEqual() || isNotEqual();
    }

    /**
     * The comparison that holds exactly when this one does not: == and != swap, so do === and !==,
     * and < and >=, and > and <=. Both not-equal forms negate to ==.
     */
    public BooleanOp negate() {
        // Negating twice does not always give back the operator you started with: <> negates to
        // ==, and == negates to !=, not to <>. The same happens for !=, which also negates to ==.
        // Callers who need the original spelling must keep it themselves.
        switch (this) {
            case DOUBLE_EQUAL:
                return NOT_EQUAL;
            case TRIPLE_EQUAL:
                return NOT_TRIPLE_EQUAL;
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
                return DOUBLE_EQUAL;
            case NOT_TRIPLE_EQUAL:
                return TRIPLE_EQUAL;
            case LESS_THAN:
                return GREATER_THAN_EQUAL;
            case GREATER_THAN:
                return LESS_THAN_EQUAL;
            case LESS_THAN_EQUAL:
                return GREATER_THAN;
            case GREATER_THAN_EQUAL:
                return LESS_THAN;
            default:
                // AND and OR have no single negated operator.
                throw new UnsupportedOperationException("no negation of " + name());
        }
    }

    @Override
    public String toString() {
        return symbol;
    }
}
