/*
 * Pairs one condition with the statement it guards; IfElseBlock keeps a list of these.
 */
package apex.jorje.data.ast;

/**
 * if (expr) stmnt
 */
public final class IfBlock {
    public final Expr expr;
    public final Stmnt stmnt;

    public IfBlock(Expr expr, Stmnt stmnt) {
        this.expr = expr;
        this.stmnt = stmnt;
    }
}
