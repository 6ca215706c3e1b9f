package apex.jorje.data.ast;

/**
 * name = value in new type(name = value, ...)
 */
public final class NameValueParameter {
    /**
     * Only value is an expression. name stays a bare Identifier.
     */
    public final Identifier name;
    public final Expr value;

    public NameValueParameter(Identifier name, Expr value) {
        this.name = name;
        this.value = value;
    }
}
