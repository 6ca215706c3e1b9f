package apex.jorje.semantic.ast.expression;

/**
 * What precedes an identifier in a dotted name: nothing, a type (a static reference) or a value.
 */
public enum IdentifierContext {
    /**
     * With NONE, an instance method call loads this as its receiver.
     */
    NONE,
    STATIC,
    OBJECT
}
