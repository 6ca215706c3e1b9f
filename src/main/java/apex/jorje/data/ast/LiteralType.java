package apex.jorje.data.ast;

/**
 * The kind of a literal, which also says what Java value LiteralExpr.literal holds.
 */
public enum LiteralType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    DECIMAL,
    /**
     * The boolean literals get one constant each rather than a shared kind, so a switch over
     * LiteralType needs both cases.
     */
    TRUE,
    FALSE,
    NULL
}
