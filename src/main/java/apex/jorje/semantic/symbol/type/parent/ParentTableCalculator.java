/*
 * Resolves the super type first and then the interfaces for one type, and recursively for every
 * parent it depends on, writing each result into that type's parent table and recording problems
 * in the shared errors multimap instead of throwing. One instance keeps the visited sets and cycle
 * flags across the whole recursion, so ParentTableFactory creates a fresh calculator per top-level
 * resolve and calls resolveSuperTypes before resolveInterfaces. Invalid or unresolved parents are
 * replaced by Object or dropped, so the tables still receive a value. The checks cover cycles,
 * final or forbidden super types, exception naming, top-level-only interfaces, inheritance depth
 * and clashing generic interfaces.
 */
package apex.jorje.semantic.symbol.type.parent;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.exception.SemanticException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.exception.CompilationException;

import com.google.common.base.Equivalence;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

/**
 * Resolves and calculates the list of immediate interfaces and super type of a type. Since interfaces are simply
 * joined together, and the super type is just the extended type, interface and class types can be handled with the
 * same logic required in these steps.
 */
class ParentTableCalculator {
    /**
     * The number of inheritance levels allowed below the Apex root types; validateSuperTypeDepth
     * shows how the count is made.
     */
    static final int MAX_EXTENDS_DEPTH = 10;

    /**
     * Types that may never be named in an explicit extends clause.
     */
    private static final Set<Equivalence.Wrapper<TypeInfo>> ILLEGAL_EXPLICIT_EXTEND_TYPES = ImmutableSet
            .of(InternalTypeInfos.APEX_OBJECT.getEquivalenceWrapper(), TypeInfos.OBJECT.getEquivalenceWrapper(),
                    InternalTypeInfos.ENUM.getEquivalenceWrapper());
    /**
     * Types that only file-based code units may name in an explicit extends clause.
     */
    private static final Set<Equivalence.Wrapper<TypeInfo>> TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES = ImmutableSet
            .of(InternalTypeInfos.APEX_EXCEPTION.getEquivalenceWrapper());

    private final Multimap<TypeInfo, CompilationException> errors;
    private final SymbolResolver symbols;

    /**
     * Types already entered by each resolve method; entries are never removed, so entering the
     * same type a second time within this calculator counts as a cycle.
     */
    private final Set<TypeInfo> visitedSuperTypes;
    private final Set<TypeInfo> visitedInterfaces;

    private final ParentTypeResolver resolver;

    /**
     * Once set, these flags stay true for the rest of this calculator's life, so the recursive
     * helpers see a cycle found anywhere below them.
     */
    private boolean hasSuperTypeCycle;
    private boolean hasInterfaceCycle;

    ParentTableCalculator(
            Multimap<TypeInfo, CompilationException> errors,
            SymbolResolver symbols) {
        this.errors = errors;
        this.symbols = symbols;
        this.resolver = new ParentTypeResolver(errors, symbols);

        visitedSuperTypes = Sets.newHashSet();
        visitedInterfaces = Sets.newHashSet();
        hasSuperTypeCycle = false;
        hasInterfaceCycle = false;
    }

    /**
     * True when the code unit names a super type itself rather than getting the default one.
     */
    private boolean isExplicitExtend(TypeInfo type) {
        return type.getCodeUnitDetails().getSuperTypeRef().isPresent();
    }

    /**
     * isTrustedSource comes from isFileBased at the call site, so only file-based units may extend
     * the trusted-only types.
     */
    private boolean isIllegalExplicitExtendType(TypeInfo superType, boolean isTrustedSource) {
        return ILLEGAL_EXPLICIT_EXTEND_TYPES.contains(superType.getEquivalenceWrapper()) || (!isTrustedSource && TRUSTED_ONLY_EXPLICIT_EXTEND_TYPES
                .contains(superType.getEquivalenceWrapper()));
    }

    /**
     * Must run before interfaces are resolved; recursion through resolveParentSuperType resolves
     * the whole super chain first.
     */
    public void resolveSuperTypes(TypeInfo type) {
        // Stops recursive cycle.
        if (visitedSuperTypes.contains(type)) {
            hasSuperTypeCycle = true;
            return;
        }
        visitedSuperTypes.add(type);

        // Ignore subsequent passes.
        if (type.parents().areSuperTypesResolved()) {
            return;
        }

        // If errors have already been encountered, bypass resolving the super type, otherwise we could spiral into another instance of a cycle.
        if (errors.containsKey(type)) {
            // Object is used directly here, without the APEX_OBJECT swap made below.
            type.parents().resolveSuperTypes(TypeInfos.OBJECT);
            return;
        }

        TypeInfo superType = resolver.getSuperType(type);
        TypeInfo actualSuperType;
        // Declared Exception and Object parents are swapped for the internal APEX_EXCEPTION and
        // APEX_OBJECT types, looked up through symbols, except when the type is that internal type
        // itself; Object is swapped only for classes. The checks below still use the declared
        // superType.
        if (TypeInfoEquivalence.isEquivalent(superType, TypeInfos.EXCEPTION)
                && !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_EXCEPTION)) {
            actualSuperType = symbols.lookupTypeInfo(type, InternalTypeInfos.APEX_EXCEPTION);
        } else if (type.getUnitType() == UnitType.CLASS && TypeInfoEquivalence.isEquivalent(superType, TypeInfos.OBJECT)
                && !TypeInfoEquivalence.isEquivalent(type, InternalTypeInfos.APEX_OBJECT)) {
            actualSuperType = symbols.lookupTypeInfo(type, InternalTypeInfos.APEX_OBJECT);
        } else {
            actualSuperType = superType;
        }

        // A null parent counts as valid; an unresolved one is invalid but adds no error here.
        boolean isSuperTypeValid = resolveParentSuperType(type, actualSuperType, "invalid.super.type");

        if (isSuperTypeValid) {
            // An exception subclass must be named ...exception, so class Foo extends Exception is
            // rejected; the next branch rejects a class named FooException that extends no
            // exception.
            if (ExceptionTypeInfoUtil.isException(type, superType) && !TypeNameUtil.isException(type.getApexName())) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel("invalid.exception.must.end.with.exception", type)));
            } else if (type.getUnitType() == UnitType.CLASS && !ExceptionTypeInfoUtil.isException(type, superType)
                    && TypeNameUtil.isException(type.getApexName())) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel("invalid.exception.must.extend.exception", superType)));
            } else {
                // A super type counts as final unless it is abstract, virtual, an interface, or an
                // inner type of an anonymous or trigger unit.
                boolean isIllegalExtend = superType.getModifiers().none(ModifierTypeInfos.ABSTRACT, ModifierTypeInfos.VIRTUAL)
                        && superType.getUnitType() != UnitType.INTERFACE
                        && !TypeInfoUtil.isInnerTypeOfAnonymous(superType)
                        && !TypeInfoUtil.isInnerTypeOfTrigger(superType);

                // Explicitly naming a forbidden root type also reports invalid.final.super.type.
                if (isIllegalExtend || (isExplicitExtend(type) && isIllegalExplicitExtendType(superType,
                        type.getCodeUnitDetails().isFileBased()))) {
                    errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                            I18nSupport.getLabel("invalid.final.super.type", superType)));
                }
            }
        }

        // Any error on the type, even one recorded in an earlier pass, keeps the computed super
        // type out; the depth check runs only after the super type is recorded.
        if (isSuperTypeValid && !errors.containsKey(type)) {
            type.parents().resolveSuperTypes(actualSuperType);
            validateSuperTypeDepth(type);
        } else {
            // Don't allow invalid super types, avoid complications from that, just use object instead.
            TypeInfo validSuperType =
                    (actualSuperType.isResolved() && actualSuperType.parents().areSuperTypesResolved()) ? actualSuperType
                            : TypeInfos.OBJECT;
            // Keeps the computed parent only if it and its own super types resolved; an unresolved
            // name falls back to Object, so on this path the table still gets a super type.
            type.parents().resolveSuperTypes(validSuperType);
        }
    }

    /**
     * Order matters: super types first, then the super type's interfaces, then this type's own
     * interfaces, with each generic interface's root resolved recursively before it is accepted.
     */
    public void resolveInterfaces(TypeInfo type) {
        // Stops recursive cycle.
        if (visitedInterfaces.contains(type)) {
            hasInterfaceCycle = true;
            return;
        }
        visitedInterfaces.add(type);

        // Ignore subsequent passes.
        if (type.parents().areInterfacesResolved()) {
            return;
        }

        // Super types must be resolved before interfaces.
        if (!type.parents().areSuperTypesResolved()) {
            resolveSuperTypes(type);
        }

        // Resolve the super type's interfaces first.
        if (type.parents().superType() != null && !type.parents().superType().parents().areInterfacesResolved()) {
            resolveInterfaces(type.parents().superType());
        }

        // Bails before doing anything that isn't safe with weird recursion problems.
        if (errors.containsKey(type)) {
            // Errors from super type resolution or from earlier passes leave the type with no
            // interfaces.
            type.parents().resolveInterfaces(Collections.emptySet());
            return;
        }

        Set<Equivalence.Wrapper<TypeInfo>> interfaces = resolver.getInterfaceTypes(type);
        boolean areInterfacesValid = true;
        for (Equivalence.Wrapper<TypeInfo> wrappedInterfaceType : interfaces) {
            // The compound &= still calls the helper for every interface after a failure, so each
            // bad interface gets its own error.
            areInterfacesValid &= resolveInterfaces(type, wrappedInterfaceType.get(), "invalid.interface");

            // Batchable and inbound email handler types must be top level.
            if (TypeInfoUtil.isInnerType(type) && (
                    TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(wrappedInterfaceType.get()),
                            InternalTypeInfos.DATABASE_BATCHABLE)
                            || TypeInfoEquivalence.isEquivalent(wrappedInterfaceType.get(),
                            InternalTypeInfos.MESSAGING_INBOUND_EMAIL_HANDLER))) {
                // Batchable is matched by its root, so every generic variant counts, while the
                // email handler must match exactly.
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel("type.must.be.top.level", wrappedInterfaceType.get().getApexName())));
            }
        }

        // The duplicate generic check runs only once the full interface set is stored.
        if (areInterfacesValid && !errors.containsKey(type)) {
            type.parents().resolveInterfaces(interfaces);
            DuplicateGenericInterfaceCalculator.calculate(type, errors);
        } else {
            // Don't allow invalid interfaces, avoid complications from that.
            Set<Equivalence.Wrapper<TypeInfo>> validInterfaces = interfaces.stream()
                    .filter(it -> it.get().isResolved() && it.get().parents().areInterfacesResolved())
                    .collect(MoreIterables.toUnmodifiableOrderedSet(interfaces.size()));
            // Keeps only the interfaces that resolved along with their own interfaces.
            type.parents().resolveInterfaces(validInterfaces);
        }
    }

    /**
     * Counts the walk from the type up its recorded super chain.
     */
    private void validateSuperTypeDepth(TypeInfo type) {
        // We subtract three here since iterating the whole super type hierarchy incorrectly includes this type (1) plus
        // the apex Object/Exception types (2) in the count.
        int superTypeCount = -3;
        for (TypeInfo ignored : new SuperTypeIterable(type)) {
            superTypeCount++;
        }

        // With the offset, a walk that yields 13 types counts 10 and passes, while 14 counts 11
        // and is reported.
        if (superTypeCount > MAX_EXTENDS_DEPTH) {
            errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                    I18nSupport.getLabel("maximum.type.depth.exceeded")));
        }
    }

    /**
     * Resolves the root of a generic parent, so extending Foo<String> resolves Foo; returns false
     * only for an unresolved parent, a cycle, or a root whose super types stay unresolved.
     */
    private boolean resolveParentSuperType(TypeInfo type, TypeInfo parentType, String errorLabel) {
        if (parentType == null) {
            return true;
        }

        if (!parentType.isResolved()) {
            return false;
        }

        TypeInfo rawSuperType = GenericTypeInfoUtil.getRootType(parentType);

        if (!rawSuperType.parents().areSuperTypesResolved()) {
            resolveSuperTypes(rawSuperType);

            // The flag is calculator-wide, so a cycle anywhere in the recursive call is reported
            // against this type's parent.
            if (hasSuperTypeCycle) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel("circular.definition", parentType)));
                return false;
            }

            // errorLabel is reported when the recursive call returned without resolving the root.
            if (!rawSuperType.parents().areSuperTypesResolved()) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel(errorLabel, parentType)));
                return false;
            }
        }

        return true;
    }

    /**
     * Mirrors resolveParentSuperType for interfaces but has no null case: an unresolved interface
     * fails without an error here and is filtered out by the caller.
     */
    private boolean resolveInterfaces(TypeInfo type, TypeInfo interfaceType, String errorLabel) {
        if (!interfaceType.isResolved()) {
            return false;
        }

        TypeInfo rawInterfaceType = GenericTypeInfoUtil.getRootType(interfaceType);

        if (!rawInterfaceType.parents().areInterfacesResolved()) {
            resolveInterfaces(rawInterfaceType);

            if (hasInterfaceCycle) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel("circular.definition", interfaceType)));
                return false;
            }

            if (!rawInterfaceType.parents().areInterfacesResolved()) {
                errors.put(type, new SemanticException(type.getCodeUnitDetails().getLoc(),
                        I18nSupport.getLabel(errorLabel, interfaceType)));
                return false;
            }
        }

        return true;
    }
}
