package apex.jorje.services;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

/** Shares one instance of each equal name string across the compiler. */
public final class MyInterner {
    /**
     * Weak, so an interned string that nothing else refers to can still be garbage collected.
     */
    private static final Interner<String> INTERNER = Interners.newWeakInterner();

    private MyInterner() {
    }

    /** A null value is returned as null. */
    public static String intern(final String value) {
        return value == null ? null : INTERNER.intern(value);
    }
}
