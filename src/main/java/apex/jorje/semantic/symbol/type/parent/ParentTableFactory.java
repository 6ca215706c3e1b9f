/*
 * Builds parent tables directly from known parents, runs the two-phase resolution of a type's
 * parents, and selects which inherited interfaces a referencing type sees according to package
 * versions.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.Position;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Collections2;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class ParentTableFactory {
    private ParentTableFactory() {}

    public static ParentTable create(TypeInfo superType) {
        return create(superType, Collections.emptySet());
    }

    public static ParentTable create(TypeInfo superType, TypeInfo... interfaces) {
        return create(superType, Arrays.asList(interfaces));
    }

    /**
     * The interfaces are wrapped for equivalence, so equivalent entries collapse into one set
     * member.
     */
    public static ParentTable create(TypeInfo superType, Collection<TypeInfo> interfaces) {
        ParentTable table = new StandardParentTable();
        table.resolve(superType, TypeInfoEquivalence.wrapAllAsSet(interfaces));
        return table;
    }

    /**
     * A fresh calculator per call gives clean visited sets and cycle flags; super types go first
     * because interface resolution reads them.
     */
    public static void resolve(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols, TypeInfo type) {
        ParentTableCalculator calculator = new ParentTableCalculator(errors, symbols);
        calculator.resolveSuperTypes(type);
        calculator.resolveInterfaces(type);
    }

    /**
     * Reads the per-interface versions recorded for the type at its location, and the package
     * version that referencingType uses for the type's namespace.
     */
    public static Collection<TypeInfo> getVersionedInterfaces(TypeInfo referencingType, TypeInfo type) {
        Map<String, StructuredVersion> interfaceVersions = MoreIterables.toEmpty(type.getCodeUnitDetails().getInterfacePackageVersions()
                                .get(Position.fromLoc(type.getCodeUnitDetails().getLoc())));

        StructuredVersion theirVersion =
                referencingType.getCodeUnitDetails().getReferencedPackageVersions().get(type.getNamespace());

        // With no recorded versions, or no referenced version, every inherited interface is
        // visible.
        return (interfaceVersions.isEmpty() || theirVersion == null) ? type.parents().allInterfaces()
                : Collections2.filter(type.parents().allInterfaces(), interfaceType -> {
                    StructuredVersion ourVersion = interfaceVersions.get(interfaceType.getApexName().toLowerCase());
                    // Example: an interface recorded at 2.0 is hidden from a referrer on 1.5 and
                    // visible to one on 2.0 or later; interfaces with no recorded version stay
                    // visible.
                    return ((ourVersion == null) || (theirVersion.compareTo(ourVersion) >= 0));
                });
    }
}
