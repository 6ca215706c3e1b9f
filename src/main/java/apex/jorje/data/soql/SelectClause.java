/*
 * Represents the select list as one of two variants reached through match: a list of column
 * entries, or a COUNT() marker that carries no data.
 */
package apex.jorje.data.soql;

import java.util.List;

/**
 * The select list of a query: columns, or COUNT() alone, which makes a count query.
 */
public abstract class SelectClause {
    private SelectClause() {
    }

    public static SelectClause _SelectColumnClause(List<SelectExpr> exprs) {
        return new SelectColumnClause(exprs);
    }

    /**
     * Has no fields, so whether a query counts is known only from which variant match reaches.
     */
    public static SelectClause _SelectCountClause() {
        return new SelectCountClause();
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SelectColumnClause x);
        R _case(SelectCountClause x);
    }

    public static final class SelectColumnClause extends SelectClause {
        /**
         * The reference given is kept, without a copy; each entry is taken apart with SelectExpr's
         * own match.
         */
        public final List<SelectExpr> exprs;

        public SelectColumnClause(List<SelectExpr> exprs) {
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SelectCountClause extends SelectClause {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
