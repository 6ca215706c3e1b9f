/*
 * Holds a two-part package version and orders it by major number, then minor, so 1.9 sorts before
 * 2.0 and 1.9 before 1.10. Equality is decided by the same ordering, and the hash uses the same
 * two fields, so equal versions hash alike.
 */
package apex.jorje.semantic.compiler;

import java.util.Comparator;
import java.util.Objects;

/** A package version such as 1.2, ordered by major and then minor number. */
public final class StructuredVersion implements Comparable<StructuredVersion> {
    private static final Comparator<StructuredVersion> ORDER =
            Comparator.<StructuredVersion>comparingInt(v -> v.major).thenComparingInt(v -> v.minor);

    private final int major;
    private final int minor;

    public StructuredVersion(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public int compareTo(final StructuredVersion other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof StructuredVersion && compareTo((StructuredVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor);
    }

    @Override
    public String toString() {
        // Major 1 and minor 10 print as 1.10, which still sorts after 1.9.
        return major + "." + minor;
    }
}
