package apex.jorje.data.soql;

/**
 * SCOPE name, the filter scope of a USING clause.
 */
public final class UsingExpr {
    /**
     * The scope is held as a FieldIdentifier, not as a plain string.
     */
    public final FieldIdentifier scope;

    public UsingExpr(FieldIdentifier scope) {
        this.scope = scope;
    }

    public static UsingExpr _UsingExpr(FieldIdentifier scope) {
        return new UsingExpr(scope);
    }
}
