/*
 * Models before and after as two closed variants taken apart with match, which hands the variant
 * to the MatchBlock overload of its type and returns what it returns.
 */
package apex.jorje.data.ast;

/**
 * When a trigger runs: before or after the operation.
 */
public abstract class TriggerWhen {
    /**
     * Private, so no variant beyond these two can exist.
     */
    private TriggerWhen() {
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerBefore x);
        R _case(TriggerAfter x);
    }

    public static final class TriggerBefore extends TriggerWhen {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerAfter extends TriggerWhen {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
