/*
 * Call descriptors for reading and setting an exception's cause, both dispatched virtually on
 * Throwable.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.THROWABLE;

/**
 * java.lang.Throwable, the base of every exception.
 */
public final class ThrowableMethods {
    private ThrowableMethods() {}

    public static AsmMethod getCause() {
        return AsmMethod.virtualCall(THROWABLE, "getCause", THROWABLE);
    }

    /** Returns this. */
    public static AsmMethod initCause() {
        // The returned Throwable stays on the stack, so a caller that does not use it must pop it.
        return AsmMethod.virtualCall(THROWABLE, "initCause", THROWABLE, THROWABLE);
    }
}
