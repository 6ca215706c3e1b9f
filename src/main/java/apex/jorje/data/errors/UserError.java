/*
 * Puts lexical and syntax errors under one type so a caller can gather both together and tell them
 * apart with match, which dispatches to the MatchBlock overload for the variant.
 */
package apex.jorje.data.errors;

/**
 * An error in the source text that the parser reports.
 */
public abstract class UserError {
    /**
     * Private, so Lexical and Syntax are the only variants.
     */
    private UserError() {
    }

    /**
     * The factories type their result as UserError, so both kinds fit one UserError-typed value
     * without naming a variant.
     */
    public static UserError _Lexical(LexicalError error) {
        return new Lexical(error);
    }

    public static UserError _Syntax(SyntaxError error) {
        return new Syntax(error);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(Lexical x);
        R _case(Syntax x);
    }

    public static final class Lexical extends UserError {
        public final LexicalError error;

        public Lexical(LexicalError error) {
            this.error = error;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class Syntax extends UserError {
        public final SyntaxError error;

        public Syntax(SyntaxError error) {
            this.error = error;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
