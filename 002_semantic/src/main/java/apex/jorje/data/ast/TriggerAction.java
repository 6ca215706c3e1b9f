package apex.jorje.data.ast;

/**
 * The operation a trigger runs on.
 */
public abstract class TriggerAction {
    private TriggerAction() {
    }

    public static TriggerAction _TriggerInsert() {
        return new TriggerInsert();
    }

    public static TriggerAction _TriggerUpdate() {
        return new TriggerUpdate();
    }

    public static TriggerAction _TriggerDelete() {
        return new TriggerDelete();
    }

    public static TriggerAction _TriggerUndelete() {
        return new TriggerUndelete();
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TriggerInsert x);
        R _case(TriggerUpdate x);
        R _case(TriggerDelete x);
        R _case(TriggerUndelete x);
    }

    public static final class TriggerInsert extends TriggerAction {
        public TriggerInsert() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUpdate extends TriggerAction {
        public TriggerUpdate() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerDelete extends TriggerAction {
        public TriggerDelete() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TriggerUndelete extends TriggerAction {
        public TriggerUndelete() {
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
