/*
 * Wraps the single statement of an else branch, stored as passed.
 */
package apex.jorje.data.ast;

/**
 * else stmnt
 */
public final class ElseBlock {
    public final Stmnt stmnt;

    public ElseBlock(Stmnt stmnt) {
        this.stmnt = stmnt;
    }
}
