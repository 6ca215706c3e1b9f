package apex.jorje.semantic.ast.expression;

/**
 * Flags a parent sets on a child expression to change how it is validated or emitted.
 */
public class ExpressionOptions {
    /** The store of a compound assignment, reusing the receiver the matching load left. */
    public boolean isSpecialAssignment;
    /** The first store into a variable, from its declaration. */
    public boolean isInitialStore;
    /** The collection a for-each loop iterates over. */
    public boolean isListForEachStatement;
}
