/*
 * Decides whether a reference across namespaces falls inside the package version range that the
 * target exports for the referenced location. The four-argument entry point returns true for every
 * case that needs no version check. The remaining cases go to the map-based overload, which looks
 * up the version the referencing unit imports for the target namespace and the range exported at
 * the target's source position.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.Position;
import apex.jorje.semantic.compiler.StructuredVersion;
import apex.jorje.semantic.compiler.StructuredVersionRange;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Map;

public class PackageVersionVisibility {

    static boolean isPackageVersionVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, TypeInfo targetDefiningType, Location targetLoc) {

        // Only cross-namespace references between source based units of installed managed packages are version checked
        if (referencingType.getCodeUnitDetails().isApexSourceBased()
                && targetDefiningType.getCodeUnitDetails().isApexSourceBased()
                && Locations.isReal(targetLoc)
                && accessEvaluator.isManagedPackageInstalled(targetDefiningType.getNamespace())
                && !referencingType.getNamespace().equals(targetDefiningType.getNamespace())) {
            // Both maps come from code unit details: imported versions keyed by namespace on the
            // referencing side, and exported ranges keyed by source position on the target side.
            return isPackageVersionVisible(referencingType.getCodeUnitDetails().getReferencedPackageVersions(),
                                           targetDefiningType.getCodeUnitDetails().getExportedPackageVersions(),
                                           targetDefiningType.getNamespace(), targetLoc);
        }

        return true;
    }


    static boolean isPackageVersionVisible(Map<Namespace, StructuredVersion> referencedPackagesMap,
                                                    Map<Position, StructuredVersionRange> exportedVersionsMap,
                                                    Namespace targetNamespace,
                                                    Location targetLoc) {
        // The lookup key is the target's namespace, the same key the referencing unit's import map
        // uses.
        StructuredVersion importedVersion = referencedPackagesMap.get(targetNamespace);
        // With no imported version recorded for the namespace there is nothing to compare, so the
        // reference is allowed.
        if (importedVersion == null) {
            return true;
        }

        // The target location is turned into a Position so it matches the keys of the exported
        // map.
        StructuredVersionRange exportedStructuredVersionRange =
                exportedVersionsMap.get(Position.fromLoc(targetLoc));

        // A location with no exported range is also visible; otherwise the result is whatever the
        // range's within test gives for the imported version.
        return exportedStructuredVersionRange == null
                || exportedStructuredVersionRange.within(importedVersion);
    }
}
