/*
 * Models an annotation parameter as a closed sum type: callers branch with match, which calls the
 * MatchBlock case for the runtime variant and returns its result. Only the key=value variant has a
 * static factory; AnnotationString is built with its constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

/**
 * A parameter of an annotation.
 */
public abstract class AnnotationParameter {
    /**
     * Private, so the only subclasses are the two nested ones the MatchBlock covers.
     */
    private AnnotationParameter() {
    }

    public static AnnotationParameter _AnnotationKeyValue(
            Location loc,
            Identifier key,
            AnnotationValue value) {
        return new AnnotationKeyValue(loc, key, value);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(AnnotationKeyValue x);
        R _case(AnnotationString x);
    }

    /**
     * key=value
     */
    public static final class AnnotationKeyValue extends AnnotationParameter {
        public final Location loc;
        public final Identifier key;
        public final AnnotationValue value;

        public AnnotationKeyValue(Location loc, Identifier key, AnnotationValue value) {
            this.loc = loc;
            this.key = key;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Passing this picks the AnnotationKeyValue overload at compile time, which is why
            // each variant has its own match.
            return matchBlock._case(this);
        }
    }

    /**
     * A bare string, as in @Deprecated('text').
     */
    public static final class AnnotationString extends AnnotationParameter {
        public final Location loc;
        public final String value;

        public AnnotationString(Location loc, String value) {
            this.loc = loc;
            this.value = value;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
