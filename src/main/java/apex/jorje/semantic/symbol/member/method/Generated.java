package apex.jorje.semantic.symbol.member.method;

/**
 * Who made a method, and so how it is checked and emitted.
 */
public enum Generated {
    /** Written in source. */
    USER(true, true, true, false),
    /** Declared in source on the built-in base exception and object types. */
    SYSTEM(false, true, false, false),
    /** Provided by the runtime; never emitted. */
    BUILT_IN(false, false, false, false),
    /** Made by the compiler for a code unit. */
    INTERNAL(false, true, false, false),
    /** Made by the compiler, such as property accessors; calls may go through a proxy. */
    INTERNAL_PROXIED(false, true, true, true),
    /** Made by the compiler for the anonymous block. */
    ANONYMOUS(false, true, false, false),
    /**
     * Like ANONYMOUS, but calls may go through a proxy.
     */
    ANONYMOUS_PROXIED(false, true, false, true),
    /** Bridges for overrides and interface methods. */
    BRIDGE(false, true, false, false);

    /**
     * Only USER sets isUserDefined, and only BUILT_IN is never emitted.
     */
    public final boolean isUserDefined;
    public final boolean isEmitted;
    public final boolean emitAdditionalCodeLocations;
    public final boolean isProxied;

    /**
     * All four parameters are booleans, so the constants above depend on this exact argument
     * order.
     */
    Generated(boolean isUserDefined, boolean isEmitted, boolean emitAdditionalCodeLocations, boolean isProxied) {
        this.isUserDefined = isUserDefined;
        this.isEmitted = isEmitted;
        this.emitAdditionalCodeLocations = emitAdditionalCodeLocations;
        this.isProxied = isProxied;
    }
}
