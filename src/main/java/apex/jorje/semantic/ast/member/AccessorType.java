package apex.jorje.semantic.ast.member;

/**
 * The two accessors of a property.
 */
public enum AccessorType {
    /**
     * Each accessor of a property is handled separately; the modifiers of one do not apply to the
     * other.
     */
    GETTER,
    SETTER
}
