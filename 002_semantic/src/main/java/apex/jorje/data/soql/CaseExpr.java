package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * TYPEOF field WHEN ... THEN ... ELSE ... END.
 */
public final class CaseExpr {
    public final Location loc;
    public final CaseOp op;
    public final List<WhenExpr> whenExprs;
    public final Optional<ElseExpr> elseExpr;

    public CaseExpr(Location loc, CaseOp op, List<WhenExpr> whenExprs, Optional<ElseExpr> elseExpr) {
        this.loc = loc;
        this.op = op;
        this.whenExprs = whenExprs;
        this.elseExpr = elseExpr;
    }

    public static CaseExpr _CaseExpr(Location loc, CaseOp op, List<WhenExpr> whenExprs, Optional<ElseExpr> elseExpr) {
        return new CaseExpr(loc, op, whenExprs, elseExpr);
    }
}
