/*
 * Models the two shapes of a for-loop header as a closed set of nested subclasses, and a ForLoop
 * statement stores one of them. A consumer calls match with a MatchBlock. Each subclass's match
 * then calls the _case overload for its own class, so the handler is chosen without instanceof
 * checks.
 */
package apex.jorje.data.ast;

import java.util.Optional;

/**
 * The part of a for loop between the parentheses.
 */
public abstract class ForControl {
    /**
     * The constructor is private so only the nested classes can extend it, which keeps
     * MatchBlock's two cases complete.
     */
    private ForControl() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(EnhancedForControl x);
        R _case(CStyleForControl x);
    }

    /**
     * type init.name : init.expr
     */
    public static final class EnhancedForControl extends ForControl {
        public final Optional<TypeRef> type;
        public final ForInit init;

        public EnhancedForControl(Optional<TypeRef> type, ForInit init) {
            this.type = type;
            this.init = init;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * inits; condition; control
     */
    public static final class CStyleForControl extends ForControl {
        /**
         * Each part is an Optional of its own, so any of the three slots between the semicolons
         * can be absent independently of the others.
         */
        public final Optional<ForInits> inits;
        public final Optional<Expr> condition;
        public final Optional<Expr> control;

        public CStyleForControl(Optional<ForInits> inits, Optional<Expr> condition, Optional<Expr> control) {
            this.inits = inits;
            this.condition = condition;
            this.control = control;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
