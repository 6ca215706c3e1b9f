package apex.jorje.services;

/**
 * The API versions the compiler knows, oldest first. Each has an internal number (146, 148, ...)
 * and the external number that sources declare (9.0, 10.0, ...): external = (internal - 128) / 2.
 */
public enum Version {
    V146, V148, V150, V152, V154, V156, V158, V160, V162, V164, V166,
    V168, V170, V172, V174, V176, V178, V180, V182, V184, V186, V188;

    public static final Version MIN = V146;
    public static final Version CURRENT = V188;
    /** The last version that keeps the behaviour of the compiler this one replaced. */
    public static final Version COMPILER_RELEASE = V186;

    /**
     * Parsed from the constant's name after the leading V, so V146 gets 146. A new constant must
     * keep the V-plus-digits form, or parseInt throws and the enum fails to initialize.
     */
    private final int internal = Integer.parseInt(name().substring(1));

    /** Returns the version with this internal number, or null if there is none. */
    public static Version fromInternal(final int internal) {
        for (final Version version : values()) {
            if (version.internal == internal) {
                return version;
            }
        }
        return null;
    }

    /** Returns the version with this external number, or null if there is none. */
    public static Version fromExternal(final double external) {
        for (final Version version : values()) {
            // Exact double equality: 30.0 finds V188, but 29.99 or 9.5 find nothing and give null.
            if (version.getExternal() == external) {
                return version;
            }
        }
        return null;
    }

    public double getExternal() {
        // Dividing by 2.0 keeps the result a double: V146 gives (146 - 128) / 2 = 9.0 and V188
        // gives 30.0.
        return (internal - 128) / 2.0;
    }

    public boolean isLessThan(final Version other) {
        // All four comparisons use declaration order, so new constants must be appended newest
        // last.
        return compareTo(other) < 0;
    }

    public boolean isLessThanOrEqual(final Version other) {
        return compareTo(other) <= 0;
    }

    public boolean isGreaterThan(final Version other) {
        return compareTo(other) > 0;
    }

    public boolean isGreaterThanOrEqual(final Version other) {
        return compareTo(other) >= 0;
    }
}
