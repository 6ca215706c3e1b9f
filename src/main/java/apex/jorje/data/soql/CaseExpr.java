/*
 * Holds a TYPEOF expression as its polymorphic field, its WHEN branches and an optional ELSE.
 */
package apex.jorje.data.soql;

import java.util.List;
import java.util.Optional;

/**
 * TYPEOF field WHEN ... THEN ... ELSE ... END.
 */
public final class CaseExpr {
    public final CaseOp op;
    public final List<WhenExpr> whenExprs;
    /**
     * Empty when no ELSE branch is held.
     */
    public final Optional<ElseExpr> elseExpr;

    public CaseExpr(CaseOp op, List<WhenExpr> whenExprs, Optional<ElseExpr> elseExpr) {
        this.op = op;
        this.whenExprs = whenExprs;
        this.elseExpr = elseExpr;
    }

    public static CaseExpr _CaseExpr(CaseOp op, List<WhenExpr> whenExprs, Optional<ElseExpr> elseExpr) {
        return new CaseExpr(op, whenExprs, elseExpr);
    }
}
