package apex.jorje.data.ast;

/**
 * key => value in a map literal
 */
public final class MapLiteralKeyValue {
    /**
     * Both sides are full expressions, not only constants or names.
     */
    public final Expr key;
    public final Expr value;

    public MapLiteralKeyValue(Expr key, Expr value) {
        this.key = key;
        this.value = value;
    }
}
