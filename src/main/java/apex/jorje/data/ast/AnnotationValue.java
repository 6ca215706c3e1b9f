/*
 * Models an annotation value as a sum of true, false and string variants, each sent by match to
 * the MatchBlock case for its class. MatchBlockWithDefault lets a caller override only the cases
 * it needs. Only the string variant has a static factory and a location; the true and false
 * variants hold no fields.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/**
 * The value of an annotation key.
 */
public abstract class AnnotationValue {
    private AnnotationValue() {
    }

    public static AnnotationValue _StringAnnotationValue(Location loc, String value) {
        return new StringAnnotationValue(loc, value);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(TrueAnnotationValue x);
        R _case(FalseAnnotationValue x);
        R _case(StringAnnotationValue x);
    }

    /**
     * Every case that is not overridden goes to _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TrueAnnotationValue x) {
            return _default(x);
        }

        @Override
        public R _case(FalseAnnotationValue x) {
            return _default(x);
        }

        @Override
        public R _case(StringAnnotationValue x) {
            return _default(x);
        }

        /**
         * _default receives the value as its base type, so an override that needs the variant must
         * match on it again.
         */
        protected abstract R _default(AnnotationValue x);
    }

    /**
     * Holds no state, so every instance stands for the same value and carries no location to
     * report.
     */
    public static final class TrueAnnotationValue extends AnnotationValue {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FalseAnnotationValue extends AnnotationValue {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class StringAnnotationValue extends AnnotationValue {
        public final Location loc;
        public final String value;

        public StringAnnotationValue(Location loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
