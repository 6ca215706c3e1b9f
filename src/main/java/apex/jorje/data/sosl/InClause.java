package apex.jorje.data.sosl;

/**
 * IN ... FIELDS: the fields a search looks in.
 */
public enum InClause {
    /**
     * Each constant stands for the keyword before FIELDS. toString gives just the name, such as
     * EMAIL.
     */
    ALL,
    EMAIL,
    NAME,
    PHONE,
    SIDEBAR
}
