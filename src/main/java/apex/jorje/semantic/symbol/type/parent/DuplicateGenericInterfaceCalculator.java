/*
 * Reports a semantic error when a type implements two different parameterizations of the same
 * generic interface, one declared directly and one reached through its parent. It runs only for
 * code units at version V180 or later that declare immediate interfaces. Errors are added to the
 * shared multimap under the type instead of being thrown.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;
import apex.jorje.services.exception.CompilationException;

import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;

/**
 * Provides analysis of the interface table for the purpose of ensuring a single generic variant from each interface
 * family is implemented. This varies with both the target version and effective runtime version.
 */
final class DuplicateGenericInterfaceCalculator {
    private DuplicateGenericInterfaceCalculator() {}

    /**
     * Expects the type's parent table to be resolved already; ParentTableCalculator calls this
     * right after storing the interfaces.
     */
    public static void calculate(final TypeInfo type, Multimap<TypeInfo, CompilationException> errors) {
        TypeInfo superType = type.parents().superType();
        Collection<TypeInfo> interfaces = type.parents().immediateInterfaces();

        if (type.getCodeUnitDetails().getVersion().isGreaterThanOrEqual(Version.V180) && !interfaces.isEmpty()) {
            // An interface is compared against everything its single extended interface inherits,
            // and Guava's getOnlyElement throws if there is more than one; a class is compared
            // against its super type's version-filtered interfaces, and a class with no super type
            // has nothing to compare.
            Collection<TypeInfo> superInterfaceTypes =
                    (type.getUnitType() == UnitType.INTERFACE) ? Iterables.getOnlyElement(interfaces).parents().allInterfaces()
                            : (superType != null) ? ParentTableFactory.getVersionedInterfaces(type, superType)
                                                  : Collections.emptySet();

            for (TypeInfo superInterfaceType : superInterfaceTypes) {
                TypeInfo superRootType = GenericTypeInfoUtil.getRootType(superInterfaceType);

                for (TypeInfo myInterface : interfaces) {
                    TypeInfo rootType = GenericTypeInfoUtil.getRootType(myInterface);

                    // A shared root with non-equivalent full types is a clash: inheriting
                    // Iterable<String> and declaring Iterable<Integer> reports an error, while
                    // declaring Iterable<String> again does not.
                    if (TypeInfoEquivalence.isEquivalent(superRootType, rootType)
                            && !TypeInfoEquivalence.isEquivalent(superInterfaceType, myInterface)) {
                        // One error is added per clashing pair, each at the type's location.
                        errors.put(type,
                                new SemanticException(type.getCodeUnitDetails().getLoc(),
                                        I18nSupport.getLabel("generic.interface.already.implemented", rootType)));
                    }
                }
            }
        }
    }
}
