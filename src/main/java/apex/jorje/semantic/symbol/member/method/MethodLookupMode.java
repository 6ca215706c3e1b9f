package apex.jorje.semantic.symbol.member.method;

/**
 * Which methods of a table a lookup searches.
 */
public enum MethodLookupMode {
    CONSTRUCTORS,
    STATICS,
    /**
     * StandardMethodTable treats anything that is neither a constructor nor static as instance.
     */
    INSTANCE
}
