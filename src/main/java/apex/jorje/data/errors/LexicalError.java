/*
 * Records where lexing failed and the offending text; UserError wraps it as its Lexical variant.
 */
package apex.jorje.data.errors;

import apex.jorje.data.Location;

/**
 * Text the lexer cannot turn into a token.
 */
public final class LexicalError {
    public final Location loc;
    public final String text;

    public LexicalError(Location loc, String text) {
        this.loc = loc;
        this.text = text;
    }

    /**
     * Factory equal to the constructor.
     */
    public static LexicalError _LexicalError(Location loc, String text) {
        return new LexicalError(loc, text);
    }
}
