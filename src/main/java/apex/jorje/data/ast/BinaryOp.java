package apex.jorje.data.ast;

/**
 * The operators of BinaryExpr. AND, OR and XOR here are the bitwise forms; the logical AND and OR are
 * BooleanOps. toString gives the operator as written.
 */
public enum BinaryOp {
    ADDITION("+"),
    SUBTRACTION("-"),
    MULTIPLICATION("*"),
    DIVISION("/"),
    LEFT_SHIFT("<<"),
    RIGHT_SHIFT(">>"),
    UNSIGNED_RIGHT_SHIFT(">>>"),
    XOR("^"),
    AND("&"),
    OR("|");

    private final String symbol;

    BinaryOp(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Gives the symbol, e.g. ">>>" for UNSIGNED_RIGHT_SHIFT; name() and valueOf use the constant
     * name.
     */
    @Override
    public String toString() {
        return symbol;
    }
}
