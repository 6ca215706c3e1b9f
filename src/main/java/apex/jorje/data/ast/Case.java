/*
 * Models one case of a switch as a closed pair of variants: a NormalCase with an expression to
 * match and a DefaultCase without one, each holding its statements. Consumers tell them apart by
 * calling match with a MatchBlock, which routes the node to the _case overload for its concrete
 * class.
 */
package apex.jorje.data.ast;

import java.util.List;

/**
 * A case of a switch statement.
 */
public abstract class Case {
    private Case() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(NormalCase x);
        R _case(DefaultCase x);
    }

    public static final class NormalCase extends Case {
        public final Expr expr;
        public final List<Stmnt> statements;

        public NormalCase(Expr expr, List<Stmnt> statements) {
            this.expr = expr;
            this.statements = statements;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DefaultCase extends Case {
        public final List<Stmnt> statements;

        public DefaultCase(List<Stmnt> statements) {
            this.statements = statements;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
