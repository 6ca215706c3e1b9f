/*
 * Value type for a namespace name made of a global part and an optional module part. The
 * constructor turns null parts into empty strings, interns them, and builds the combined name and
 * its lower-case form once. Equality and hashing use only that lower-case form, so names that
 * differ only in case are equal. Instances are created through Namespaces.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.MyInterner;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.Objects;

/**
 * A global namespace, optionally combined with a module. Equality is case insensitive
 * on the combined name.
 * <p>
 * Namespace is immutable.
 */
public class Namespace implements Serializable {

    private final String global;
    private final String module;
    private final String name;
    private final String nameLowerCase;

    Namespace(String global, String module) {
        this.global = MyInterner.intern(MoreObjects.firstNonNull(global, ""));
        this.module = MyInterner.intern(MoreObjects.firstNonNull(module, ""));

        // global and module are joined with a double underscore
        this.name = MyInterner.intern(Strings.isNullOrEmpty(module) ? this.global :
                this.global + "__" + this.module);

        this.nameLowerCase = MyInterner.intern(name.toLowerCase());
    }

    public static boolean isEmptyOrNull(final Namespace namespace) {
        // Null and the empty namespace are treated alike.
        return namespace == null || namespace.equals(Namespaces.EMPTY);
    }

    public static boolean equals(TypeInfo left, TypeInfo right) {
        // Compares the namespaces of two types; the assertion requires both types and both
        // namespaces to be non-null.
        assert left != null
                && right != null
                && left.getNamespace() != null
                && right.getNamespace() != null;
        return left.getNamespace()
                .equals(right.getNamespace());
    }

    public String getNameLower() {
        return nameLowerCase;
    }

    public String getGlobal() {
        return global;
    }

    public String getModule() {
        return module;
    }

    @Override
    public int hashCode() {
        // This should already be case insensitive
        return Objects.hash(nameLowerCase);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Namespace that = (Namespace) o;
        return Objects.equals(nameLowerCase, that.nameLowerCase);
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * Compares only the global parts, ignoring case and module; for example, "ns__a" and "NS__b"
     * match.
     */
    public boolean equalsGlobal(Namespace other) {
        if (global != null && other.global != null) {
            if (!global.equalsIgnoreCase(other.global)) {
                return false;
            }
        } else if (global != null || other.global != null) {
            return false;
        }

        return true;
    }
}
