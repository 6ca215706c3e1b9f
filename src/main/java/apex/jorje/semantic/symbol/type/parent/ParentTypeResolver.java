/*
 * Computes a type's direct super type and the interfaces it directly implements or extends,
 * choosing by the type's unit kind. Only CLASS units and, for interfaces, INTERFACE units read
 * declared type references; the other kinds get fixed parents. Each declared reference is checked
 * in a set order: array form, then lookup through the SymbolResolver, then resolution, then kind.
 * Any failure adds a SemanticException to the shared errors multimap, keyed by the type being
 * checked, and does not throw. The failing reference is then replaced by an unresolved placeholder
 * or skipped. Results come back as a TypeInfo and as sets of equivalence wrappers, the same forms
 * StandardParentTable's resolve methods take.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This responsibility of this class is:
 * - Checking for invalid code conditions (e.g. array parents, unresolved parents or parents of the wrong kind)
 *   and creating errors
 * - Returning resolved ids for types that are not invalid
 */
class ParentTypeResolver {
    /**
     * Single-element set holding the unresolved placeholder, returned when an interface's extended
     * reference is invalid, so the result is not empty as it would be for an interface with no
     * parent.
     */
    private static final Set<Equivalence.Wrapper<TypeInfo>> UNRESOLVED_INTERFACES = ImmutableSet.of(UnresolvedTypeInfoFactory.get().getEquivalenceWrapper());
    /**
     * Fixed interface set reported for every trigger unit.
     */
    private static final Set<Equivalence.Wrapper<TypeInfo>> TRIGGER_INTERFACES = ImmutableSet.of(InternalTypeInfos.TRIGGER.getEquivalenceWrapper());

    /**
     * Shared with the caller and only ever added to here; a multimap so one type can collect
     * several errors, including several from one unresolved lookup.
     */
    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;

    public ParentTypeResolver(Multimap<TypeInfo, CompilationException> errors, SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
    }

    /**
     * The match block covers the class and array forms of TypeRef and answers true only for the
     * array form; callers run it before any lookup so array parents are rejected without being
     * resolved.
     */
    private boolean isArrayRef(TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<Boolean>() {
            @Override
            public Boolean _case(TypeRef.ClassTypeRef classType) {
                return false;
            }

            @Override
            public Boolean _case(TypeRef.ArrayTypeRef x) {
                return true;
            }
        });
    }

    /**
     * For a CLASS, a declared super reference must pass every check to be returned; each failure
     * records errors and yields the unresolved placeholder, e.g. "class Foo extends Bar" where Bar
     * is an interface records one "invalid.class" error and returns the placeholder.
     */
    public TypeInfo getSuperType(TypeInfo type) {
        switch (type.getUnitType()) {
            case CLASS:
                return type.getCodeUnitDetails().getSuperTypeRef()
                        .map(superRef -> {
                            if (isArrayRef(superRef)) {
                                errors.put(type, new SemanticException(
                                        Locations.from(superRef),
                                        I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(superRef))));
                                return UnresolvedTypeInfoFactory.get();
                            }

                            // Lookup is made relative to the declaring type, so the name is
                            // resolved in that type's own context.
                            TypeInfo foundType = symbols.lookupTypeInfo(type, superRef);
                            if (!foundType.isResolved()) {
                                // putAll because UnresolvedErrorCalculator may yield several
                                // messages for one failed lookup; all are placed at the super
                                // reference's location.
                                errors.putAll(type, SemanticException
                                        .create(Locations.from(superRef), UnresolvedErrorCalculator.getErrors(foundType)));
                                return UnresolvedTypeInfoFactory.get();
                            }
                            if (foundType.getUnitType() != UnitType.CLASS) {
                                errors.put(type, new SemanticException(
                                        Locations.from(superRef),
                                        I18nSupport.getLabel("invalid.class", PrinterUtil.print(superRef))));
                                return UnresolvedTypeInfoFactory.get();
                            }
                            return foundType;
                        }).orElseGet(() -> {
                            // No explicit super type: exceptions must extend one, everything else extends Object
                            if (TypeNameUtil.isException(type.getApexName())) {
                                // There is no super reference to point at here, so the error is
                                // located at the type's own declaration.
                                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                                        I18nSupport.getLabel("invalid.exception.must.extend.exception", type)));
                                return UnresolvedTypeInfoFactory.get();
                            }
                            return TypeInfos.OBJECT;
                        });
            // Enums always get the internal ENUM parent; interfaces, anonymous types and triggers
            // all get OBJECT.
            case ENUM:
                return InternalTypeInfos.ENUM;
            case INTERFACE:
                return TypeInfos.OBJECT;
            case ANONYMOUS:
                return TypeInfos.OBJECT;
            case TRIGGER:
                return TypeInfos.OBJECT;
            default:
                // Any other unit kind is treated as a path that cannot be reached.
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * For a CLASS, every declared reference is checked in turn; an invalid one records its error
     * and is skipped with continue, so later references are still checked and only valid, distinct
     * interfaces are kept.
     */
    public Set<Equivalence.Wrapper<TypeInfo>> getInterfaceTypes(TypeInfo type) {
        switch (type.getUnitType()) {
            case CLASS:
                Set<Equivalence.Wrapper<TypeInfo>> interfaces = new HashSet<>();
                for (TypeRef interfaceRef : type.getCodeUnitDetails().getInterfaceTypeRefs()) {
                    if (isArrayRef(interfaceRef)) {
                        errors.put(type, new SemanticException(
                                Locations.from(interfaceRef),
                                I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(interfaceRef))));
                        continue;
                    }

                    TypeInfo interfaceType = symbols.lookupTypeInfo(type, interfaceRef);

                    if (!interfaceType.isResolved()) {
                        errors.putAll(type, SemanticException
                                .create(Locations.from(interfaceRef), UnresolvedErrorCalculator.getErrors(interfaceType)));
                        continue;
                    }
                    if (interfaceType.getUnitType() != UnitType.INTERFACE) {
                        errors.put(type, new SemanticException(
                                Locations.from(interfaceRef),
                                I18nSupport.getLabel("invalid.interface", PrinterUtil.print(interfaceRef))));
                        continue;
                    }
                    // Duplicates are found by equivalence wrapper, so the first reference is kept
                    // and a later equivalent one is reported; "implements A, A" gives one entry
                    // and one "interface.already.implemented" error at the second A.
                    if (interfaces.contains(interfaceType.getEquivalenceWrapper())) {
                        errors.put(type, new SemanticException(
                                Locations.from(interfaceRef),
                                I18nSupport.getLabel("interface.already.implemented", PrinterUtil.print(interfaceRef))));
                        continue;
                    }
                    interfaces.add(interfaceType.getEquivalenceWrapper());

                }
                // Callers get a read-only view of the collected set.
                return Collections.unmodifiableSet(interfaces);
            case ENUM:
                return ImmutableSet.of();
            case INTERFACE:
                // An interface's extended type is stored among its interface type refs; at most
                // one is expected, but this is checked only when assertions are enabled, and
                // otherwise only the first is examined.
                assert type.getCodeUnitDetails().getInterfaceTypeRefs().size() <= 1
                        : "extending multiple interfaces";

                return type.getCodeUnitDetails().getInterfaceTypeRefs().stream().findFirst()
                        .map(superRef -> {
                            if (isArrayRef(superRef)) {
                                errors.put(type, new SemanticException(
                                        Locations.from(superRef),
                                        I18nSupport.getLabel("array.ref.not.allowed", PrinterUtil.print(superRef))));
                                return UNRESOLVED_INTERFACES;
                            }
                            TypeInfo foundType = symbols.lookupTypeInfo(type, superRef);

                            if (!foundType.isResolved()) {
                                errors.putAll(type, SemanticException
                                        .create(Locations.from(superRef), UnresolvedErrorCalculator.getErrors(foundType)));
                                return UNRESOLVED_INTERFACES;
                            }
                            if (foundType.getUnitType() != UnitType.INTERFACE) {
                                errors.put(type, new SemanticException(
                                        Locations.from(superRef),
                                        I18nSupport.getLabel("invalid.interface", PrinterUtil.print(superRef))));
                                return UNRESOLVED_INTERFACES;
                            }

                            return ImmutableSet.of(foundType.getEquivalenceWrapper());
                        })
                        .orElse(ImmutableSet.of());
            case ANONYMOUS:
                return ImmutableSet.of();
            case TRIGGER:
                return TRIGGER_INTERFACES;
            default:
                throw new UnexpectedCodePathException();
        }
    }
}
