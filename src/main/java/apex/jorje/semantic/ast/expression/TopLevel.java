/*
 * Two-valued flag, plus a check of whether a raw expression may stand alone as a statement,
 * delegating to the match block in TopLevelBlocks.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.Expr;

public enum TopLevel {
    YES, NO;


    public static boolean canBeTopLevel(Expr expr) {
        // A null expression yields false.
        return expr != null && expr.match(TopLevelBlocks.CAN_EXPR_BE_TOP_LEVEL);
    }
}
