package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.Optional;

/**
 * An object a search returns, with its optional field list and clauses.
 */
public final class ReturningExpr {
    public final Location loc;
    public final FieldIdentifier name;
    public final Optional<ReturningSelectExpr> select;

    public ReturningExpr(Location loc, FieldIdentifier name, Optional<ReturningSelectExpr> select) {
        this.loc = loc;
        this.name = name;
        this.select = select;
    }

    public static ReturningExpr _ReturningExpr(Location loc, FieldIdentifier name, Optional<ReturningSelectExpr> select) {
        return new ReturningExpr(loc, name, select);
    }
}
