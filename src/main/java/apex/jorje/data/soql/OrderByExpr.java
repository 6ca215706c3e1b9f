/*
 * Represents one ORDER BY key as either a plain field or a DISTANCE call. Both variants carry the
 * same optional Direction and Nulls, but the abstract type has no such fields, so a caller reads
 * them only after match has handed it the variant. The private constructor keeps these two as the
 * only variants, and the factories return the abstract type.
 */
package apex.jorje.data.soql;

import java.util.Optional;

/**
 * A key of ORDER BY with its optional direction and null ordering.
 */
public abstract class OrderByExpr {
    private OrderByExpr() {
    }

    /**
     * Either factory accepts empty Optionals for direction and nulls, so a key such as ORDER BY
     * Name carries only its field.
     */
    public static OrderByExpr _OrderByValue(Field field, Optional<Direction> direction, Optional<Nulls> nulls) {
        return new OrderByValue(field, direction, nulls);
    }

    public static OrderByExpr _OrderByDistance(DistanceFunctionExpr distance, Optional<Direction> direction, Optional<Nulls> nulls) {
        return new OrderByDistance(distance, direction, nulls);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(OrderByValue x);
        R _case(OrderByDistance x);
    }

    public static final class OrderByValue extends OrderByExpr {
        public final Field field;
        /**
         * Empty when neither ASC nor DESC is held.
         */
        public final Optional<Direction> direction;
        /**
         * Empty when neither NULLS FIRST nor NULLS LAST is held.
         */
        public final Optional<Nulls> nulls;

        public OrderByValue(Field field, Optional<Direction> direction, Optional<Nulls> nulls) {
            this.field = field;
            this.direction = direction;
            this.nulls = nulls;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class OrderByDistance extends OrderByExpr {
        /**
         * The DISTANCE call whose result is sorted on, e.g. DISTANCE(Location__c,
         * GEOLOCATION(37.7, -122.4), 'mi').
         */
        public final DistanceFunctionExpr distance;
        public final Optional<Direction> direction;
        public final Optional<Nulls> nulls;

        public OrderByDistance(DistanceFunctionExpr distance, Optional<Direction> direction, Optional<Nulls> nulls) {
            this.distance = distance;
            this.direction = direction;
            this.nulls = nulls;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * ASC or DESC.
     */
    public enum Direction {
        ASC,
        DESC
    }

    /**
     * NULLS FIRST or NULLS LAST.
     */
    public enum Nulls {
        FIRST,
        LAST
    }
}
