package apex.jorje.semantic.symbol.member.method;

/**
 * The other constructor a constructor calls first: super(...), this(...), or none.
 */
public enum ConstructorCall {
    /**
     * The constructor starts without an explicit this(...) or super(...) call.
     */
    NONE,
    SUPER,
    THIS
}
