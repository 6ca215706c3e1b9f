/*
 * Represents a condition value as one of six variants: a literal, a bind, a parenthesized list, an
 * inner query, a colon date expression or a GEOLOCATION pair. Three of them hold further QueryExpr
 * or Query values, so a value is a tree that consumers walk by calling match on each node and
 * recursing into the list, the inner query or the two coordinates. The private constructor keeps
 * the six nested classes as the only variants, and each factory returns the abstract type.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * A value compared with in a condition, or an argument of DISTANCE.
 */
public abstract class QueryExpr {
    private QueryExpr() {
    }

    public static QueryExpr _QueryLiteralExpr(QueryLiteral literal) {
        return new QueryLiteralExpr(literal);
    }

    public static QueryExpr _QueryBindExpr(BindExpr bind) {
        return new QueryBindExpr(bind);
    }

    public static QueryExpr _QueryListExpr(List<QueryExpr> exprs) {
        return new QueryListExpr(exprs);
    }

    public static QueryExpr _QueryInnerExpr(Query query) {
        return new QueryInnerExpr(query);
    }

    public static QueryExpr _QueryColonExpr(ColonExpr expr) {
        return new QueryColonExpr(expr);
    }

    /**
     * Latitude comes first, matching GEOLOCATION(latitude, longitude); swapping the arguments
     * swaps the coordinates.
     */
    public static QueryExpr _QueryGeolocationExpr(QueryExpr latitude, QueryExpr longitude) {
        return new QueryGeolocationExpr(latitude, longitude);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(QueryLiteralExpr x);
        R _case(QueryBindExpr x);
        R _case(QueryListExpr x);
        R _case(QueryInnerExpr x);
        R _case(QueryColonExpr x);
        R _case(QueryGeolocationExpr x);
    }

    public static final class QueryLiteralExpr extends QueryExpr {
        public final QueryLiteral literal;

        public QueryLiteralExpr(QueryLiteral literal) {
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryBindExpr extends QueryExpr {
        /**
         * Holds :expr inside a condition; the Apex expression itself sits in bind.expr.
         */
        public final BindExpr bind;

        public QueryBindExpr(BindExpr bind) {
            this.bind = bind;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A list of values in parentheses.
     */
    public static final class QueryListExpr extends QueryExpr {
        /**
         * Elements are QueryExpr, so IN ('a', 'b') holds two QueryLiteralExpr, and an empty list
         * is representable too.
         */
        public final List<QueryExpr> exprs;

        public QueryListExpr(List<QueryExpr> exprs) {
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * An inner query in parentheses.
     */
    public static final class QueryInnerExpr extends QueryExpr {
        /**
         * The nested Query carries every clause a top-level query can, e.g. WHERE Id IN (SELECT
         * AccountId FROM Contact).
         */
        public final Query query;

        public QueryInnerExpr(Query query) {
            this.query = query;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class QueryColonExpr extends QueryExpr {
        /**
         * The name and number after the colon live in the ColonExpr: name LAST_N_DAYS and value 5
         * for LAST_N_DAYS:5.
         */
        public final ColonExpr expr;

        public QueryColonExpr(ColonExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * GEOLOCATION(latitude, longitude), each a number or a bind.
     */
    public static final class QueryGeolocationExpr extends QueryExpr {
        public final QueryExpr latitude;
        /**
         * Typed as QueryExpr, so either coordinate can be a QueryLiteralExpr or a QueryBindExpr,
         * and match must be called on each separately.
         */
        public final QueryExpr longitude;

        public QueryGeolocationExpr(QueryExpr latitude, QueryExpr longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
