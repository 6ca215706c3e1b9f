/*
 * Lets LIMIT and OFFSET take either a fixed int or a bind to an Apex expression; callers tell the
 * two apart with match, which passes the variant to the MatchBlock overload of its type.
 */
package apex.jorje.data.soql;

/**
 * The count of a LIMIT or OFFSET clause: a number or a bind.
 */
public abstract class NumberClause {
    /**
     * Private, so NumberValue and NumberBind are the only variants.
     */
    private NumberClause() {
    }

    public static NumberClause _NumberValue(int value) {
        return new NumberValue(value);
    }

    public static NumberClause _NumberBind(BindExpr bind) {
        return new NumberBind(bind);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(NumberValue x);
        R _case(NumberBind x);
    }

    public static final class NumberValue extends NumberClause {
        /**
         * An int, so a literal count above Integer.MAX_VALUE can't be held here.
         */
        public final int value;

        public NumberValue(int value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NumberBind extends NumberClause {
        public final BindExpr bind;

        public NumberBind(BindExpr bind) {
            this.bind = bind;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
