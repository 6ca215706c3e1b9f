/*
 * Models a query literal as a closed set of variants. The eight nested final classes are the only
 * subclasses; the static factories build them and match takes them apart by handing each instance
 * to the MatchBlock method for its own class. Callers implement MatchBlock once per operation
 * instead of testing with instanceof. Adding a variant means adding a _case to MatchBlock, and
 * every implementer then fails to compile until it handles the new case.
 */
package apex.jorje.data.soql;

import java.math.BigDecimal;

/**
 * A literal value of a query. Values held as strings are the text as written; a string literal
 * without its quotes, its escapes kept.
 */
public abstract class QueryLiteral {
    /**
     * Private so that only the nested classes can extend it, which keeps MatchBlock's list of
     * cases complete.
     */
    private QueryLiteral() {
    }

    /**
     * The factories return the base type, so callers hold a QueryLiteral and reach the variant
     * only through match.
     */
    public static QueryLiteral _QueryString(String value) {
        return new QueryString(value);
    }

    /**
     * Each call makes a new instance, and no class here overrides equals, so two null literals are
     * not equal to each other (the same holds for true and false); tell the variants apart with
     * match.
     */
    public static QueryLiteral _QueryNull() {
        return new QueryNull();
    }

    public static QueryLiteral _QueryTrue() {
        return new QueryTrue();
    }

    public static QueryLiteral _QueryFalse() {
        return new QueryFalse();
    }

    public static QueryLiteral _QueryNumber(BigDecimal value) {
        return new QueryNumber(value);
    }

    public static QueryLiteral _QueryDateTime(String value) {
        return new QueryDateTime(value);
    }

    public static QueryLiteral _QueryDateFormula(String value) {
        return new QueryDateFormula(value);
    }

    public static QueryLiteral _QueryCurrency(String value) {
        return new QueryCurrency(value);
    }

    /**
     * Each subclass implements this by calling _case(this). Because this has the subclass's static
     * type there, overload resolution picks the matching case at compile time, with no cast or
     * instanceof.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(QueryString x);
        R _case(QueryNull x);
        R _case(QueryTrue x);
        R _case(QueryFalse x);
        R _case(QueryNumber x);
        R _case(QueryDateTime x);
        R _case(QueryDateFormula x);
        R _case(QueryCurrency x);
    }

    public static final class QueryString extends QueryLiteral {
        public final String value;

        public QueryString(String value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNull extends QueryLiteral {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryTrue extends QueryLiteral {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryFalse extends QueryLiteral {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNumber extends QueryLiteral {
        /**
         * A BigDecimal, so the number keeps its exact decimal digits rather than a rounded binary
         * value.
         */
        public final BigDecimal value;

        public QueryNumber(BigDecimal value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A date, time or date-time literal.
     */
    public static final class QueryDateTime extends QueryLiteral {
        public final String value;

        public QueryDateTime(String value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A relative date without a number, such as TODAY.
     */
    public static final class QueryDateFormula extends QueryLiteral {
        public final String value;

        public QueryDateFormula(String value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * An amount with its currency code, such as USD100.50.
     */
    public static final class QueryCurrency extends QueryLiteral {
        public final String value;

        public QueryCurrency(String value) {
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
