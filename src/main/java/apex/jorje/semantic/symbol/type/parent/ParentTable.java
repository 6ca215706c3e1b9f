package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Equivalence;

import java.util.Collection;
import java.util.Set;

/**
 * Records the super type and interfaces of a type. Super types must be resolved before interfaces.
 */
public interface ParentTable {
    TypeInfo superType();

    /**
     * Returns the entire list of interfaces this code unit implements. To preserve the interfaces in their declared
     * order, {@link #allEquivalentInterfaces()} should be used instead.
     */
    Collection<TypeInfo> immediateInterfaces();

    /**
     * Returns all the interfaces inherited by the immediate interfaces. This preserves the full ancestry in the case
     * of interfaces extending interfaces. To preserve the interfaces in their declared order, {@link
     * #allEquivalentInterfaces()} should be used instead.
     */
    Collection<TypeInfo> allInterfaces();

    @SfdcCalled
    Set<Equivalence.Wrapper<TypeInfo>> immediateEquivalentInterfaces();

    Set<Equivalence.Wrapper<TypeInfo>> allEquivalentInterfaces();

    /**
     * Sets the super type and interfaces in one step; used for tables built directly, without the
     * calculator.
     */
    void resolve(TypeInfo superType, Set<Equivalence.Wrapper<TypeInfo>> allInterfaces);

    /**
     * Sets the super type. Cannot resolve interfaces prior to calling this.
     *
     * @param superType The resolved super type
     */
    void resolveSuperTypes(TypeInfo superType);

    /**
     * Gathers the interfaces implemented by this unit, handling: (1) Preserving the declared order, (2) De-duplication
     * of interfaces (especially if some by inheritance and some explicitly), (3) Transitive implementation of extended
     * interfaces. Super types must be resolved before this is called.
     *
     * @param allInterfaces All interfaces that this type implements.
     */
    void resolveInterfaces(Set<Equivalence.Wrapper<TypeInfo>> allInterfaces);

    boolean areSuperTypesResolved();

    boolean areInterfacesResolved();

    boolean isResolved();
}
