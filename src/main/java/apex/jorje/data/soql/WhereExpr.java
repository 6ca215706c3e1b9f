/*
 * Represents a condition as a tree reached through match. AND and OR nodes hold lists of child
 * conditions, and NOT wraps one. The two leaf variants compare either a field or a distance
 * function with a QueryExpr, using a QueryOp. The same type serves WHERE, HAVING and WITH, so code
 * that walks it recurses through the three inner variants until it reaches leaves.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * A condition of a WHERE, HAVING or WITH clause.
 */
public abstract class WhereExpr {
    private WhereExpr() {
    }

    public static WhereExpr _WhereAndExpr(List<WhereExpr> exprs) {
        return new WhereAndExpr(exprs);
    }

    public static WhereExpr _WhereOrExpr(List<WhereExpr> exprs) {
        return new WhereOrExpr(exprs);
    }

    public static WhereExpr _WhereNotExpr(WhereExpr expr) {
        return new WhereNotExpr(expr);
    }

    public static WhereExpr _WhereOpExpr(Field field, QueryOp op, QueryExpr expr) {
        return new WhereOpExpr(field, op, expr);
    }

    public static WhereExpr _WhereDistanceExpr(DistanceFunctionExpr distance, QueryOp op, QueryExpr expr) {
        return new WhereDistanceExpr(distance, op, expr);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WhereAndExpr x);
        R _case(WhereOrExpr x);
        R _case(WhereNotExpr x);
        R _case(WhereOpExpr x);
        R _case(WhereDistanceExpr x);
    }

    public static final class WhereAndExpr extends WhereExpr {
        /**
         * Children in source order. Because this is a list rather than a pair, a AND b AND c can
         * be one node with three entries instead of nested pairs.
         */
        public final List<WhereExpr> exprs;

        public WhereAndExpr(List<WhereExpr> exprs) {
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhereOrExpr extends WhereExpr {
        public final List<WhereExpr> exprs;

        public WhereOrExpr(List<WhereExpr> exprs) {
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhereNotExpr extends WhereExpr {
        /**
         * A single child, which may itself be an AND or an OR node.
         */
        public final WhereExpr expr;

        public WhereNotExpr(WhereExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A field (or function) compared with a value.
     */
    public static final class WhereOpExpr extends WhereExpr {
        public final Field field;
        /**
         * The operator's toString gives its printed form; for example, NOT_IN gives NOT IN and
         * NOT_EQUALS gives !=.
         */
        public final QueryOp op;
        public final QueryExpr expr;

        public WhereOpExpr(Field field, QueryOp op, QueryExpr expr) {
            this.field = field;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhereDistanceExpr extends WhereExpr {
        /**
         * The left side is a distance function rather than a Field, which is why this leaf has its
         * own case in MatchBlock.
         */
        public final DistanceFunctionExpr distance;
        public final QueryOp op;
        public final QueryExpr expr;

        public WhereDistanceExpr(DistanceFunctionExpr distance, QueryOp op, QueryExpr expr) {
            this.distance = distance;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
