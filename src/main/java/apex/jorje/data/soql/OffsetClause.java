/*
 * Holds the OFFSET count as a NumberClause, either a literal number or a bind, the same shape
 * LimitClause uses.
 */
package apex.jorje.data.soql;

/**
 * OFFSET count.
 */
public final class OffsetClause {
    public final NumberClause value;

    public OffsetClause(NumberClause value) {
        this.value = value;
    }

    public static OffsetClause _OffsetClause(NumberClause value) {
        return new OffsetClause(value);
    }
}
