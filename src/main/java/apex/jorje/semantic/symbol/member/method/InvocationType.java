package apex.jorje.semantic.symbol.member.method;

/**
 * How a method is called: statically, on its own class without dispatch (constructors and
 * accessors), by virtual dispatch, or through invokedynamic.
 */
public enum InvocationType {
    STATIC,
    /**
     * No virtual dispatch, so an override in a subclass is bypassed.
     */
    SPECIAL,
    VIRTUAL,
    BOOTSTRAP
}
