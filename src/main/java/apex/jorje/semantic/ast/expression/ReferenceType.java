package apex.jorje.semantic.ast.expression;

/**
 * How a dotted name is used: read, written, or as the receiver and name of a method call.
 */
public enum ReferenceType {
    LOAD,
    STORE,
    /**
     * The chain is the receiver and name of a call, so its last variable's context is marked as
     * last.
     */
    METHOD
}
