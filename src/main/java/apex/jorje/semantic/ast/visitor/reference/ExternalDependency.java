/*
 * Holds one recorded dependency: the type referred to, the source location where it was seen, and
 * the extra reference details. It can't be changed once built and is made only through the static
 * factory. Equality compares the type by TypeInfoEquivalence rather than by its own equals.
 * ReferenceVisitor relies on this when it asks its multimap whether a dependency is already
 * recorded, so a different but equivalent type object still counts as the same entry.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.base.MoreObjects;

import java.util.Objects;

/**
 * Represents a dependency on another class.
 */
public class ExternalDependency implements Locatable {

    private final TypeInfo type;
    private final Location loc;
    /**
     * Extra detail such as the DML operation or the field used. ReferenceVisitor passes the shared
     * ReferenceInfo.empty() when it has none.
     */
    private final ReferenceInfo referenceInfo;

    private ExternalDependency(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        this.type = type;
        this.loc = loc;
        this.referenceInfo = referenceInfo;
    }

    /**
     * The constructor is private, so this is the only way to create an instance.
     */
    public static ExternalDependency create(TypeInfo type, Location loc, ReferenceInfo referenceInfo) {
        return new ExternalDependency(type, loc, referenceInfo);
    }

    public TypeInfo getTypeInfo() {
        return type;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public ReferenceInfo getReferenceInfo() {
        return referenceInfo;
    }

    @Override
    public int hashCode() {
        // The type is left out of the hash because equals compares it with TypeInfoEquivalence,
        // so equivalent types must not change the hash.
        return Objects.hash(loc, referenceInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExternalDependency that = (ExternalDependency) o;
        // All three parts must match. The same type seen at two locations gives two distinct
        // dependencies.
        return TypeInfoEquivalence.isEquivalent(type, that.type) &&
                Objects.equals(loc, that.loc) &&
                Objects.equals(referenceInfo, that.referenceInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", type)
                .add("loc", loc)
                .add("referenceInfo", referenceInfo)
                .toString();
    }

}
