package apex.jorje.data.soql;

import apex.jorje.data.Location;

import java.util.List;

/**
 * The select list of a query: columns, or COUNT() alone, which makes a count query.
 */
public abstract class SelectClause {
    private SelectClause() {
    }

    public static SelectClause _SelectColumnClause(Location loc, List<SelectExpr> exprs) {
        return new SelectColumnClause(loc, exprs);
    }

    public static SelectClause _SelectCountClause(Location loc) {
        return new SelectCountClause(loc);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(SelectColumnClause x);
        R _case(SelectCountClause x);
    }

    public static final class SelectColumnClause extends SelectClause {
        public final Location loc;
        public final List<SelectExpr> exprs;

        public SelectColumnClause(Location loc, List<SelectExpr> exprs) {
            this.loc = loc;
            this.exprs = exprs;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SelectCountClause extends SelectClause {
        public final Location loc;

        public SelectCountClause(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
