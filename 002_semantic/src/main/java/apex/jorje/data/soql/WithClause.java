package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * A WITH clause of a query.
 */
public abstract class WithClause {
    private WithClause() {
    }

    public static WithClause _WithDataCategories(Location loc, List<DataCategory> categories) {
        return new WithDataCategories(loc, categories);
    }

    public static WithClause _WithMode(Location loc, Mode mode) {
        return new WithMode(loc, mode);
    }

    public static WithClause _WithExpr(Location loc, WhereExpr expr) {
        return new WithExpr(loc, expr);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(WithDataCategories x);
        R _case(WithMode x);
        R _case(WithExpr x);
    }

    /**
     * WITH DATA CATEGORY, the selections joined by AND.
     */
    public static final class WithDataCategories extends WithClause {
        public final Location loc;
        public final List<DataCategory> categories;

        public WithDataCategories(Location loc, List<DataCategory> categories) {
            this.loc = loc;
            this.categories = categories;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WithMode extends WithClause {
        public final Location loc;
        public final Mode mode;

        public WithMode(Location loc, Mode mode) {
            this.loc = loc;
            this.mode = mode;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * WITH and a condition.
     */
    public static final class WithExpr extends WithClause {
        public final Location loc;
        public final WhereExpr expr;

        public WithExpr(Location loc, WhereExpr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The keywords that may follow WITH alone.
     */
    public enum Mode {
        SECURITY_ENFORCED,
        SYSTEM_MODE,
        USER_MODE
    }
}
