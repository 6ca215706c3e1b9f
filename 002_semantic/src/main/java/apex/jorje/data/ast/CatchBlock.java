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

    public static CatchBlock _CatchBlock(FormalParameter formalParameter, Stmnt stmnt) {
        return new CatchBlock(formalParameter, stmnt);
    }
}
