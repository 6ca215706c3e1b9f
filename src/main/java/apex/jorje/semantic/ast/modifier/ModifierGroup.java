/*
 * Holds the modifiers and annotations of one declaration and answers questions about them by type.
 * The constructor indexes the plain modifiers at once into an insertion-ordered map, keyed so that
 * equivalent TypeInfo instances share one entry. Annotations are indexed only when resolve() is
 * called. ModifierNode.resolve makes that call after it has resolved each annotation. Before that
 * call, has and get may only be asked about modifier types, and an assertion checks this.
 * getDuplicates and all assert that resolution has already happened.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

import com.google.common.base.Equivalence;
import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModifierGroup implements Locatable {
    private final Location loc;
    /**
     * Computed once by the builder from the plain modifiers' opcodes; annotations never contribute
     * to it.
     */
    private final int javaModifiers;
    private final List<Annotation> annotations;
    private final List<Modifier> modifiers;
    /**
     * Insertion order is kept, so allNodes and toString list the modifiers first and then the
     * annotations once they are resolved.
     */
    private final Map<Equivalence.Wrapper<TypeInfo>, ModifierOrAnnotation> all;
    private final Set<ModifierOrAnnotationTypeInfo> duplicates;
    /**
     * The set is built on the first all() call and then reused. all() asserts resolution first, so
     * the cached set already includes the annotation types.
     */
    private final Supplier<Set<ModifierOrAnnotationTypeInfo>> allTypes;
    /**
     * True once the annotations are in the map; a group with no annotations counts as resolved
     * from construction.
     */
    private boolean resolved;

    ModifierGroup(ModifierGroupBuilder builder) {
        this.loc = builder.getLoc();
        this.javaModifiers = builder.getJavaModifiers();
        this.annotations = builder.getAnnotations();
        this.modifiers = builder.getModifiers();
        all = new LinkedHashMap<>();
        duplicates = new LinkedHashSet<>();
        allTypes = Suppliers.memoize(new AllSupplier(all));

        // Plain modifiers already carry their types, so they can be indexed here without waiting
        // for resolve().
        resolve(modifiers);
        // With no annotations there is nothing left to index, so resolve() becomes a no-op and the
        // assertions pass immediately.
        resolved = annotations.isEmpty();
    }

    public static ModifierGroupBuilder builder() {
        return new ModifierGroupBuilder();
    }

    private void resolve(List<? extends ModifierOrAnnotation> modifierOrAnnotations) {
        for (ModifierOrAnnotation modifierOrAnnotation : modifierOrAnnotations) {
            assert modifierOrAnnotation.getType() != null;
            // the first occurrence of a type is kept, later ones are recorded as duplicates
            if (all.containsKey(modifierOrAnnotation.getType().getEquivalenceWrapper())) {
                duplicates.add(modifierOrAnnotation.getType());
            } else {
                all.put(modifierOrAnnotation.getType().getEquivalenceWrapper(), modifierOrAnnotation);
            }
        }
    }

    public int getJavaModifiers() {
        return javaModifiers;
    }

    /**
     * Looks up by equivalence wrapper, so any equivalent TypeInfo instance matches; with
     * assertions enabled, asking about an annotation type before resolve() fails.
     */
    public boolean has(ModifierOrAnnotationTypeInfo modifier) {
        assert assertIsResolvedForInput(modifier) : "modifier is not resolved";

        return all.containsKey(modifier.getEquivalenceWrapper());
    }

    public boolean all(ModifierOrAnnotationTypeInfo modifier1, ModifierOrAnnotationTypeInfo modifier2) {
        return has(modifier1) && has(modifier2);
    }

    public boolean some(ModifierOrAnnotationTypeInfo modifier1, ModifierOrAnnotationTypeInfo modifier2) {
        return has(modifier1) || has(modifier2);
    }

    public boolean not(ModifierOrAnnotationTypeInfo modifier) {
        return !has(modifier);
    }

    public boolean none(ModifierOrAnnotationTypeInfo modifier1, ModifierOrAnnotationTypeInfo modifier2) {
        return not(modifier1) && not(modifier2);
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    /**
     * The IsTest half needs the annotations indexed, so on an unresolved group with annotations
     * this trips the assertion in has.
     */
    public boolean isTest() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST);
    }

    public boolean isTestOrTestSetup() {
        return some(ModifierTypeInfos.TEST_METHOD, AnnotationTypeInfos.IS_TEST) ||
                has(AnnotationTypeInfos.TEST_SETUP);
    }

    /**
     * Indexes the annotations at most once; later calls only return this. Each annotation must
     * already have its type, because resolve(List) asserts it is non-null.
     */
    public ModifierGroup resolve() {
        if (!resolved) {
            resolve(annotations);
        }

        resolved = true;
        return this;
    }

    /**
     * The new builder's lists hold the same Modifier and Annotation objects, not copies, and its
     * Java flags are recomputed from the modifiers.
     */
    public ModifierGroupBuilder copy() {
        return new ModifierGroupBuilder().setLoc(loc).addModifiers(modifiers).addAnnotations(annotations);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("loc", loc)
                .add("javaModifiers", javaModifiers)
                .add("allModifiers", all).toString();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Each repeated type appears once, in the order its first repeat was met; for example, public
     * static public gives {PUBLIC}.
     */
    public Set<ModifierOrAnnotationTypeInfo> getDuplicates() {
        assert resolved;

        return duplicates;
    }

    public Set<ModifierOrAnnotationTypeInfo> all() {
        assert resolved;

        return allTypes.get();
    }

    /**
     * Returns the first node indexed for that type, or null when the group lacks it.
     */
    public ModifierOrAnnotation get(ModifierOrAnnotationTypeInfo modifier) {
        assert assertIsResolvedForInput(modifier) : "modifier is not resolved";
        return all.get(modifier.getEquivalenceWrapper());
    }

    /**
     * Only called inside assert statements, so it runs only when assertions are enabled.
     */
    private boolean assertIsResolvedForInput(ModifierOrAnnotationTypeInfo modifier) {
        if (resolved) {
            return true;
        }

        // before resolve(), only plain modifiers are known; annotations are not
        return modifier.accept(new ModifierOrAnnotationVisitor<Boolean>() {
            @Override
            public Boolean visit(StandardAnnotationTypeInfo type) {
                return false;
            }

            @Override
            public Boolean visit(ModifierTypeInfo type) {
                return true;
            }
        });
    }

    /**
     * A live view of the map values: before resolve() it holds only the modifiers.
     */
    public Collection<ModifierOrAnnotation> allNodes() {
        return all.values();
    }

    /**
     * Shares the group's own map rather than a copy, so annotations indexed by resolve() are
     * visible when the memoized get first runs.
     */
    private static class AllSupplier implements Supplier<Set<ModifierOrAnnotationTypeInfo>> {
        private final Map<Equivalence.Wrapper<TypeInfo>, ModifierOrAnnotation> all;

        public AllSupplier(Map<Equivalence.Wrapper<TypeInfo>, ModifierOrAnnotation> all) {
            this.all = all;
        }

        @Override
        public Set<ModifierOrAnnotationTypeInfo> get() {
            return TypeInfoEquivalence.unwrapSet(all.keySet());
        }
    }
}
