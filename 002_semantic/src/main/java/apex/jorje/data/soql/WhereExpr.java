package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * A condition of a WHERE, HAVING or WITH clause.
 */
public abstract class WhereExpr {
    private WhereExpr() {
    }

    public static WhereExpr _WhereAndExpr(Location loc, List<WhereExpr> exprs) {
        return new WhereAndExpr(loc, exprs);
    }

    public static WhereExpr _WhereOrExpr(Location loc, List<WhereExpr> exprs) {
        return new WhereOrExpr(loc, exprs);
    }

    public static WhereExpr _WhereNotExpr(Location loc, WhereExpr expr) {
        return new WhereNotExpr(loc, expr);
    }

    public static WhereExpr _WhereOpExpr(Location loc, Field field, QueryOp op, QueryExpr expr) {
        return new WhereOpExpr(loc, field, op, expr);
    }

    public static WhereExpr _WhereDistanceExpr(Location loc, DistanceFunctionExpr distance, QueryOp op, QueryExpr expr) {
        return new WhereDistanceExpr(loc, distance, op, expr);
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
        public final Location loc;
        public final List<WhereExpr> exprs;

        public WhereAndExpr(Location loc, List<WhereExpr> exprs) {
            this.loc = loc;
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhereOrExpr extends WhereExpr {
        public final Location loc;
        public final List<WhereExpr> exprs;

        public WhereOrExpr(Location loc, List<WhereExpr> exprs) {
            this.loc = loc;
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhereNotExpr extends WhereExpr {
        public final Location loc;
        public final WhereExpr expr;

        public WhereNotExpr(Location loc, WhereExpr expr) {
            this.loc = loc;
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
        public final Location loc;
        public final Field field;
        public final QueryOp op;
        public final QueryExpr expr;

        public WhereOpExpr(Location loc, Field field, QueryOp op, QueryExpr expr) {
            this.loc = loc;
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
        public final Location loc;
        public final DistanceFunctionExpr distance;
        public final QueryOp op;
        public final QueryExpr expr;

        public WhereDistanceExpr(Location loc, DistanceFunctionExpr distance, QueryOp op, QueryExpr expr) {
            this.loc = loc;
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
