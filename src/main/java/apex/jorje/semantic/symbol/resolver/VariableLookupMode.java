package apex.jorje.semantic.symbol.resolver;

/**
 * Whether a variable lookup tries static or instance fields first, and whether it sees locals and
 * the fields of enclosing types.
 */
enum VariableLookupMode {
    /**
     * The first flag is whether statics come first; the second is whether locals and enclosing
     * fields are seen.
     */
    STATICS_FIRST(true, false),
    INSTANCE_FIRST(false, false),
    STATICS_FIRST_LOCALS(true, true),
    INSTANCE_FIRST_LOCALS(false, true);

    private final boolean staticsFirst;
    private final boolean localsAllowed;

    VariableLookupMode(boolean staticsFirst, boolean localsAllowed) {
        this.staticsFirst = staticsFirst;
        this.localsAllowed = localsAllowed;
    }

    boolean areStaticsFirst() {
        return staticsFirst;
    }

    boolean areLocalsAllowed() {
        return localsAllowed;
    }
}
