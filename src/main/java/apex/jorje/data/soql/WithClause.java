/*
 * Represents one WITH clause of a query as one of three variants reached through match: a list of
 * data category selections, a bare mode keyword, or a full condition that reuses WhereExpr. The
 * variants share no fields, so each case of a MatchBlock reads its own.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * A WITH clause of a query.
 */
public abstract class WithClause {
    private WithClause() {
    }

    public static WithClause _WithDataCategories(List<DataCategory> categories) {
        return new WithDataCategories(categories);
    }

    public static WithClause _WithMode(Mode mode) {
        return new WithMode(mode);
    }

    public static WithClause _WithExpr(WhereExpr expr) {
        return new WithExpr(expr);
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
        /**
         * The reference given is kept, without a copy, with the selections in the order given.
         */
        public final List<DataCategory> categories;

        public WithDataCategories(List<DataCategory> categories) {
            this.categories = categories;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WithMode extends WithClause {
        /**
         * One of the three Mode keywords; it carries no further value.
         */
        public final Mode mode;

        public WithMode(Mode mode) {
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
        /**
         * Reuses the WHERE condition tree, so any MatchBlock written for WhereExpr can read it
         * unchanged.
         */
        public final WhereExpr expr;

        public WithExpr(WhereExpr expr) {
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
