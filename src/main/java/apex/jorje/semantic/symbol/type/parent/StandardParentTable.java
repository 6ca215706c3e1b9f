/*
 * Holds one type's parents, filled in two ordered phases: the super type first, then the
 * interfaces. Assertions in the accessors and in the resolve steps guard against reading a phase
 * before it is set or setting it twice. resolveInterfaces builds the full interface closure from
 * data already stored on the parents. For that reason a type's super type and its interfaces must
 * be resolved before the type itself.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.common.initializer.Initializers;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Equivalence;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Implementation of ParentTable. NOT thread-safe.
 */
public class StandardParentTable implements ParentTable {
    /**
     * One shared instance that is already resolved with no parents; with assertions enabled,
     * calling a resolve method on it fails the not-yet-resolved checks.
     */
    public static final Initializer<ParentTable, TypeInfo> EMPTY = Initializers.ofInstance(emptyTable());

    /**
     * If this is null, there is no super type.
     */
    private TypeInfo superType;

    /**
     * Both sets start empty; immediateInterfaces keeps the caller's set as given, while
     * allInterfaces is replaced by the computed closure.
     */
    private Set<Equivalence.Wrapper<TypeInfo>> immediateInterfaces;
    private Set<Equivalence.Wrapper<TypeInfo>> allInterfaces;

    /**
     * These flags only ever move from false to true; each resolve step asserts its own flag is
     * still false.
     */
    private boolean areSuperTypesResolved = false;
    private boolean areInterfacesResolved = false;

    public StandardParentTable() {
        immediateInterfaces = Collections.emptySet();
        allInterfaces = Collections.emptySet();
    }

    /**
     * An empty table with no parents, already in a resolved state.
     */
    private static ParentTable emptyTable() {
        StandardParentTable parentTable = new StandardParentTable();
        parentTable.superType = null;
        parentTable.areSuperTypesResolved = true;
        parentTable.areInterfacesResolved = true;

        return parentTable;
    }

    @Override
    public TypeInfo superType() {
        assert areSuperTypesResolved : "can't get super type as super types not resolved";
        return superType;
    }

    @Override
    public Collection<TypeInfo> immediateInterfaces() {
        assert areInterfacesResolved : "can't get immediate interfaces as interfaces not resolved";
        // Collections2.transform gives a lazy view that unwraps each wrapper when read, rather
        // than a copied list.
        return Collections2.transform(immediateInterfaces, wrapper -> wrapper.get());
    }

    @Override
    public Collection<TypeInfo> allInterfaces() {
        assert areInterfacesResolved : "can't get all interfaces as interfaces not resolved";
        return Collections2.transform(allInterfaces, wrapper -> wrapper.get());
    }

    @Override
    public Set<Equivalence.Wrapper<TypeInfo>> immediateEquivalentInterfaces() {
        assert areInterfacesResolved : "can't get all interfaces as interfaces not resolved";
        return immediateInterfaces;
    }

    @Override
    public Set<Equivalence.Wrapper<TypeInfo>> allEquivalentInterfaces() {
        assert areInterfacesResolved : "can't get all interfaces as interfaces not resolved";
        return allInterfaces;
    }

    @Override
    public void resolve(TypeInfo superType, Set<Equivalence.Wrapper<TypeInfo>> interfaces) {
        // Order matters: resolveInterfaces asserts the super type is set and reads its interface
        // closure.
        resolveSuperTypes(superType);
        resolveInterfaces(interfaces);
    }

    @Override
    public void resolveSuperTypes(TypeInfo superType) {
        assert !areSuperTypesResolved;
        // The super type must already have its own super types resolved, so the chain is filled
        // from the root downward.
        assert superType == null || superType.parents().areSuperTypesResolved() : "superType's super types not resolved";

        this.superType = superType;
        this.areSuperTypesResolved = true;
    }

    @Override
    public void resolveInterfaces(Set<Equivalence.Wrapper<TypeInfo>> immediateInterfaces) {
        assert areSuperTypesResolved && !areInterfacesResolved;

        this.immediateInterfaces = immediateInterfaces;

        ImmutableSet.Builder<Equivalence.Wrapper<TypeInfo>> builder = ImmutableSet.builder();

        if (superType != null) {
            builder.addAll(superType.parents().allEquivalentInterfaces());
        }
        for (Equivalence.Wrapper<TypeInfo> interfaceWrapper : immediateInterfaces) {
            TypeInfo interfaceType = interfaceWrapper.get();

            // Each immediate interface's closure must already exist, since it is copied rather
            // than computed here.
            assert interfaceType.parents().areInterfacesResolved() : "interfaceType's interfaces not resolved";

            Set<Equivalence.Wrapper<TypeInfo>> inheritedInterfaces = interfaceType
                    .parents().allEquivalentInterfaces();

            builder.addAll(inheritedInterfaces);
            builder.add(interfaceType.getEquivalenceWrapper());
        }

        this.allInterfaces = builder.build();

        this.areInterfacesResolved = true;
    }

    @Override
    public boolean areSuperTypesResolved() {
        return areSuperTypesResolved;
    }

    @Override
    public boolean areInterfacesResolved() {
        return areInterfacesResolved;
    }

    @Override
    public boolean isResolved() {
        return areSuperTypesResolved && areInterfacesResolved;
    }
}
