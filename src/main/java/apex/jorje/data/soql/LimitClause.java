/*
 * Holds the LIMIT count as a NumberClause, so the count may be a literal number or a bind.
 */
package apex.jorje.data.soql;

/**
 * LIMIT count.
 */
public final class LimitClause {
    public final NumberClause value;

    public LimitClause(NumberClause value) {
        this.value = value;
    }

    public static LimitClause _LimitClause(NumberClause value) {
        return new LimitClause(value);
    }
}
