package apex.jorje.data.ast;

/**
 * The postfix operators. toString gives the operator as written.
 */
public enum PostfixOp {
    INC("++"),
    DEC("--");

    /**
     * toString returns this symbol, not the constant name, so use name() when the identifier is
     * wanted.
     */
    private final String symbol;

    PostfixOp(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
