/*
 * Models the four trigger operations as a closed set of variants that callers take apart with
 * match, which hands the variant to the MatchBlock overload for its type and returns that result.
 */
package apex.jorje.data.ast;

/**
 * The operation a trigger runs on.
 */
public abstract class TriggerAction {
    /**
     * Being private, the constructor lets only the nested classes extend this type, so MatchBlock
     * covers every variant.
     */
    private TriggerAction() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerInsert x);
        R _case(TriggerUpdate x);
        R _case(TriggerDelete x);
        R _case(TriggerUndelete x);
    }

    public static final class TriggerInsert extends TriggerAction {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Passing this as its own static type makes Java pick the matching _case overload at
            // compile time.
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUpdate extends TriggerAction {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerDelete extends TriggerAction {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUndelete extends TriggerAction {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
