/*
 * Holds one catch clause, the caught parameter and the statement that handles it, stored as
 * passed.
 */
package apex.jorje.data.ast;

/**
 * catch (formalParameter) stmnt
 */
public final class CatchBlock {
    public final FormalParameter formalParameter;
    public final Stmnt stmnt;

    public CatchBlock(FormalParameter formalParameter, Stmnt stmnt) {
        this.formalParameter = formalParameter;
        this.stmnt = stmnt;
    }
}
