package apex.jorje.data.ast;

/**
 * The assignment operators. Each compound form names the BinaryOp it applies before storing.
 * toString gives the operator as written.
 */
public enum AssignmentOp {
    /**
     * EQUALS has no BinaryOp, so getBinaryOp returns null for it and callers must check.
     */
    EQUALS("=", null),
    ADDITION_EQUALS("+=", BinaryOp.ADDITION),
    SUBTRACTION_EQUALS("-=", BinaryOp.SUBTRACTION),
    MULTIPLICATION_EQUALS("*=", BinaryOp.MULTIPLICATION),
    DIVISION_EQUALS("/=", BinaryOp.DIVISION),
    LEFT_SHIFT_EQUALS("<<=", BinaryOp.LEFT_SHIFT),
    RIGHT_SHIFT_EQUALS(">>=", BinaryOp.RIGHT_SHIFT),
    UNSIGNED_RIGHT_SHIFT_EQUALS(">>>=", BinaryOp.UNSIGNED_RIGHT_SHIFT),
    XOR_EQUALS("^=", BinaryOp.XOR),
    AND_EQUALS("&=", BinaryOp.AND),
    OR_EQUALS("|=", BinaryOp.OR);

    private final String symbol;
    private final BinaryOp binaryOp;

    AssignmentOp(String symbol, BinaryOp binaryOp) {
        this.symbol = symbol;
        this.binaryOp = binaryOp;
    }

    /**
     * The operator a compound assignment applies, e.g. ADDITION for +=; null for EQUALS.
     */
    public BinaryOp getBinaryOp() {
        return binaryOp;
    }

    /**
     * Gives the symbol, e.g. ">>>=", not the constant name; valueOf still takes the name.
     */
    @Override
    public String toString() {
        return symbol;
    }
}
