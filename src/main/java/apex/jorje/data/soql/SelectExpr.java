/*
 * Represents one select-list entry as one of four variants reached through match: a plain field, a
 * distance function, a nested Query in parentheses, or a TYPEOF case expression. The first three
 * carry an Optional alias; the TYPEOF variant has none, so code that reads aliases must handle it
 * apart. Each variant keeps the references it is given, without copying them.
 */
package apex.jorje.data.soql;

import apex.jorje.data.ast.Identifier;

import java.util.Optional;

/**
 * One entry of a select list.
 */
public abstract class SelectExpr {
    private SelectExpr() {
    }

    public static SelectExpr _SelectColumnExpr(Field field, Optional<Identifier> alias) {
        return new SelectColumnExpr(field, alias);
    }

    public static SelectExpr _SelectDistanceExpr(DistanceFunctionExpr expr, Optional<Identifier> alias) {
        return new SelectDistanceExpr(expr, alias);
    }

    public static SelectExpr _SelectInnerQuery(Query query, Optional<Identifier> alias) {
        return new SelectInnerQuery(query, alias);
    }

    /**
     * Takes no alias, unlike the other three factories.
     */
    public static SelectExpr _SelectCaseExpr(CaseExpr expr) {
        return new SelectCaseExpr(expr);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SelectColumnExpr x);
        R _case(SelectDistanceExpr x);
        R _case(SelectInnerQuery x);
        R _case(SelectCaseExpr x);
    }

    public static final class SelectColumnExpr extends SelectExpr {
        public final Field field;
        /**
         * An empty Optional stands for no alias; callers test it with isPresent or map rather than
         * comparing with null.
         */
        public final Optional<Identifier> alias;

        public SelectColumnExpr(Field field, Optional<Identifier> alias) {
            this.field = field;
            this.alias = alias;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SelectDistanceExpr extends SelectExpr {
        public final DistanceFunctionExpr expr;
        public final Optional<Identifier> alias;

        public SelectDistanceExpr(DistanceFunctionExpr expr, Optional<Identifier> alias) {
            this.expr = expr;
            this.alias = alias;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * An inner query in parentheses.
     */
    public static final class SelectInnerQuery extends SelectExpr {
        /**
         * Holds a whole Query, so the tree is recursive here: walking a select list may have to
         * descend into another full query.
         */
        public final Query query;
        public final Optional<Identifier> alias;

        public SelectInnerQuery(Query query, Optional<Identifier> alias) {
            this.query = query;
            this.alias = alias;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A TYPEOF expression.
     */
    public static final class SelectCaseExpr extends SelectExpr {
        public final CaseExpr expr;

        public SelectCaseExpr(CaseExpr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
