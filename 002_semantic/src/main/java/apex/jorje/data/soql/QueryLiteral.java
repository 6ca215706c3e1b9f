package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.math.BigDecimal;

/**
 * A literal value of a query. Values held as strings are the text as written; a string literal
 * without its quotes, its escapes kept.
 */
public abstract class QueryLiteral {
    private QueryLiteral() {
    }

    public static QueryLiteral _QueryString(Location loc, String value) {
        return new QueryString(loc, value);
    }

    public static QueryLiteral _QueryNull(Location loc) {
        return new QueryNull(loc);
    }

    public static QueryLiteral _QueryTrue(Location loc) {
        return new QueryTrue(loc);
    }

    public static QueryLiteral _QueryFalse(Location loc) {
        return new QueryFalse(loc);
    }

    public static QueryLiteral _QueryNumber(Location loc, BigDecimal value) {
        return new QueryNumber(loc, value);
    }

    public static QueryLiteral _QueryDateTime(Location loc, String value) {
        return new QueryDateTime(loc, value);
    }

    public static QueryLiteral _QueryDateFormula(Location loc, String value) {
        return new QueryDateFormula(loc, value);
    }

    public static QueryLiteral _QueryCurrency(Location loc, String value) {
        return new QueryCurrency(loc, value);
    }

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
        public final Location loc;
        public final String value;

        public QueryString(Location loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNull extends QueryLiteral {
        public final Location loc;

        public QueryNull(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryTrue extends QueryLiteral {
        public final Location loc;

        public QueryTrue(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryFalse extends QueryLiteral {
        public final Location loc;

        public QueryFalse(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryNumber extends QueryLiteral {
        public final Location loc;
        public final BigDecimal value;

        public QueryNumber(Location loc, BigDecimal value) {
            this.loc = loc;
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
        public final Location loc;
        public final String value;

        public QueryDateTime(Location loc, String value) {
            this.loc = loc;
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
        public final Location loc;
        public final String value;

        public QueryDateFormula(Location loc, String value) {
            this.loc = loc;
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
        public final Location loc;
        public final String value;

        public QueryCurrency(Location loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
