/*
 * Wraps the single FieldIdentifier that names the type after WHEN, so WhenExpr holds a typed node
 * rather than a bare identifier.
 */
package apex.jorje.data.soql;

/**
 * The type named after WHEN.
 */
public final class WhenOp {
    public final FieldIdentifier identifier;

    public WhenOp(FieldIdentifier identifier) {
        this.identifier = identifier;
    }

    public static WhenOp _WhenOp(FieldIdentifier identifier) {
        return new WhenOp(identifier);
    }
}
