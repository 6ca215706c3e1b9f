/*
 * Holds the one statement that forms a try statement's finally part.
 */
package apex.jorje.data.ast;

/**
 * finally stmnt
 */
public final class FinallyBlock {
    public final Stmnt stmnt;

    public FinallyBlock(Stmnt stmnt) {
        this.stmnt = stmnt;
    }
}
