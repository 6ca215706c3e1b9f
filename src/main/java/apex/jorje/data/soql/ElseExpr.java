package apex.jorje.data.soql;

import java.util.List;

/**
 * ELSE fields, the fields of the types no WHEN names.
 */
public final class ElseExpr {
    /**
     * Fields selected for any type not named in a WHEN; they may be dotted.
     */
    public final List<FieldIdentifier> identifiers;

    public ElseExpr(List<FieldIdentifier> identifiers) {
        this.identifiers = identifiers;
    }

    public static ElseExpr _ElseExpr(List<FieldIdentifier> identifiers) {
        return new ElseExpr(identifiers);
    }
}
