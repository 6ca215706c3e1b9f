/*
 * Immutable pair of non-null StructuredVersion bounds with value equality, used to test whether a
 * version lies between them.
 */
package apex.jorje.semantic.compiler;

import java.util.Objects;

public class StructuredVersionRange {
    private final StructuredVersion minVersion;
    private final StructuredVersion maxVersion;

    public StructuredVersionRange(final StructuredVersion minVersion,
                                  final StructuredVersion maxVersion) {
        this.minVersion = Objects.requireNonNull(minVersion);
        this.maxVersion = Objects.requireNonNull(maxVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(minVersion, maxVersion);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // range.
        if (null == obj || getClass() != obj.getClass()) {
            return false;
        }
        final StructuredVersionRange other = (StructuredVersionRange) obj;
        return other.minVersion.equals(minVersion) && other.maxVersion.equals(maxVersion);
    }

    /**
     * Inclusive at both ends, so a version equal to either bound counts as within; a null argument
     * throws NullPointerException from compareTo.
     */
    public boolean within(final StructuredVersion version) {
        return version.compareTo(minVersion) >= 0 && version.compareTo(maxVersion) <= 0;
    }
}
