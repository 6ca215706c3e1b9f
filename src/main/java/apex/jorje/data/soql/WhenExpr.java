/*
 * Pairs the type named after WHEN, held as a WhenOp, with the fields listed after THEN, kept in
 * the order given.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * WHEN type THEN fields.
 */
public final class WhenExpr {
    public final WhenOp op;
    public final List<FieldIdentifier> identifiers;

    public WhenExpr(WhenOp op, List<FieldIdentifier> identifiers) {
        this.op = op;
        this.identifiers = identifiers;
    }

    public static WhenExpr _WhenExpr(WhenOp op, List<FieldIdentifier> identifiers) {
        return new WhenExpr(op, identifiers);
    }
}
