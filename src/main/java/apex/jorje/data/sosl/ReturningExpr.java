package apex.jorje.data.sosl;

import apex.jorje.data.soql.FieldIdentifier;

import java.util.Optional;

/**
 * An object a search returns, with its optional field list and clauses.
 */
public final class ReturningExpr {
    public final FieldIdentifier name;
    /**
     * Empty when no part in parentheses follows the object name. Then there are no fields and no
     * clauses for that object.
     */
    public final Optional<ReturningSelectExpr> select;

    public ReturningExpr(FieldIdentifier name, Optional<ReturningSelectExpr> select) {
        this.name = name;
        this.select = select;
    }

    public static ReturningExpr _ReturningExpr(FieldIdentifier name, Optional<ReturningSelectExpr> select) {
        return new ReturningExpr(name, select);
    }
}
