/*
 * Holds the static rules that decide whether a type or a member is visible from a referencing
 * type, plus helpers that rank access modifiers. Type visibility runs a chain of gates that return
 * false early (perm guard, VF component from a trigger, cross-namespace access, package version)
 * before an access-modifier switch, and can then recurse into generic type arguments. Member
 * visibility first picks the modifiers to check through MemberModifiersFinder and ModifiersFinder,
 * where a property's modifiers depend on the CheckType, then applies the access switch, the
 * package version check and a test-visibility fallback. Separate predicates handle the SfdcOnly,
 * private API and certified-apex annotations.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.ast.modifier.StandardAnnotationsUtil;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.DynamicFieldInfo;
import apex.jorje.semantic.symbol.member.variable.PropertyInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class Visibility {

    public enum CheckGenericTypeArguments {
        YES,
        NO
    }

    public enum CheckType {
        CALLER_READ,
        CALLER_WRITE,
        EXTERNAL_READ,
        EXTERNAL_WRITE,
        NO_CHECK
    }

    /**
     * Ranks the strongest access modifier present: global 4, public 3, protected 2, and anything
     * else 0, so private and no modifier score the same and 1 is never returned.
     */
    public static int getScore(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return 4;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return 3;
        }
        if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return 2;
        }
        return 0;
    }

    /**
     * Tests in the same order as getScore, so a group holding both global and public yields
     * GLOBAL; with none of the three it reports PRIVATE, even when HIDDEN is present.
     */
    public static ModifierTypeInfo getHighestVisibilityModifier(ModifierGroup modifiers) {
        if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
            return ModifierTypeInfos.GLOBAL;
        }
        if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
            return ModifierTypeInfos.PUBLIC;
        }
        if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
            return ModifierTypeInfos.PROTECTED;
        }
        return ModifierTypeInfos.PRIVATE;
    }

    /**
     * True when the child's modifiers are too weak to override the parent. Example: a public
     * parent (3) with a protected child (2) gives true; a global parent (4) is lowered to 3, so a
     * public child (3) gives false while a protected child still gives true.
     */
    public static boolean isLowerForOverride(ModifierGroup parent, ModifierGroup child) {
        int parentScore = getScore(parent);
        int childScore = getScore(child);

        // Stepping down from global to public is allowed in an override
        int modifiedParentScore = parentScore == 4
                ? 3
                : parentScore;

        return modifiedParentScore > childScore;
    }

    /**
     * Plain variant, where a HIDDEN target type is rejected.
     */
    public static boolean isTypeVisible(AccessEvaluator accessEvaluator,
                                        TypeInfo referencingType,
                                        TypeInfo targetType,
                                        boolean isReferencedFromTestMethod,
                                        CheckGenericTypeArguments checkGenericTypeArguments) {
        return isTypeVisible(accessEvaluator, referencingType, targetType, isReferencedFromTestMethod, false, checkGenericTypeArguments);
    }

    /**
     * Implicit-reference variant, where a HIDDEN target type is accepted; MethodCallVisibility
     * uses it for method return types.
     */
    public static boolean isTypeVisibleInImplicitReference(AccessEvaluator accessEvaluator,
                                                           TypeInfo referencingType,
                                                           TypeInfo targetType,
                                                           boolean isReferencedFromTestMethod,
                                                           CheckGenericTypeArguments checkGenericTypeArguments) {
        return isTypeVisible(accessEvaluator, referencingType, targetType, isReferencedFromTestMethod, true, checkGenericTypeArguments);
    }

    /**
     * The gates before the switch return false at once, so test visibility cannot rescue a failure
     * there; after the switch, test visibility can rescue only the type's own access, never
     * invisible type arguments.
     */
    private static boolean isTypeVisible(AccessEvaluator accessEvaluator,
                                        TypeInfo referencingType,
                                        TypeInfo targetType,
                                        boolean isReferencedFromTestMethod,
                                        boolean isHiddenReferenceOkay,
                                        CheckGenericTypeArguments checkGenericTypeArguments) {

        if (targetType.getModifiers().has(AnnotationTypeInfos.PERM_GUARD)) {
            // The guard's value string is checked against the permissions of the referencing
            // type's namespace.
            AnnotationParameter permGuardParameter = targetType.getModifiers().get(AnnotationTypeInfos.PERM_GUARD).getParameter("value");
            if (!accessEvaluator.hasPermissionForPermGuard(referencingType.getNamespace(), permGuardParameter.getStringValue())) {
                return false;
            }
        }

        // VF_COMPONENTs are not visible from triggers
        if (targetType.getBasicType() == BasicType.VF_COMPONENT && isTopLevelTrigger(referencingType)) {
            return false;
        }

        // cross namespace activity checking
        if (!Namespace.equals(referencingType, targetType)) {
            // Only cross-namespace references consult the evaluator; a type in the same namespace
            // skips this gate.
            if (!accessEvaluator.isAccessibleOrTrustedNamespace(targetType.getNamespace())) {
                return false;
            }
        }

        // If there is package versioning involved, we need to check the package versions to see if the visibility check should fail or not
        if (!PackageVersionVisibility.isPackageVersionVisible(accessEvaluator, referencingType, targetType, targetType.getCodeUnitDetails().getLoc())) {
            return false;
        }

        boolean isTypeAccessible;
        // Types use the non-property default, so a type with no access modifier maps to DEFAULT
        // and is treated like private.
        AccessType accessType = AccessType.get(targetType.getModifiers(), false);
        switch (accessType) {
            case GLOBAL:
                isTypeAccessible = true;
                break;
            case PUBLIC:
                // Public types need an exact namespace match through equals, while public members
                // compare with equalsGlobal.
                isTypeAccessible = referencingType.getNamespace().equals(targetType.getNamespace());
                break;
            case PRIVATE:
            case PROTECTED: // not allowed on a type, reported there; other units may still see it
            case DEFAULT: // PRIVATE & DEFAULT have same behavior for type access modifiers
                // Visible only when both sides share one top-level type, e.g. an inner class
                // referring to a private sibling inner class of the same outer class.
                isTypeAccessible = TypeInfoEquivalence.isEquivalent(TypeInfoUtil.getTopLevel(referencingType), TypeInfoUtil.getTopLevel(targetType));
                break;
            case HIDDEN:
                // HIDDEN types are seen only through the implicit-reference path.
                isTypeAccessible = isHiddenReferenceOkay;
                break;
            default:
                // AccessType.get with the non-property default never yields NOOP, so this branch
                // is not reached for values the enum currently defines.
                throw new IllegalArgumentException("Referencing type contains unexpected modifier: " + accessType.toString()
                        + ". Type: " + targetType.getApexName());
        }

        // With YES, each type argument of a GenericTypeInfo is checked recursively, passing YES
        // and the same hidden-reference flag, so arguments of arguments are checked too;
        // non-generic types pass.
        boolean areTypeArgumentsAccessible = checkGenericTypeArguments == CheckGenericTypeArguments.NO
                ? true
                : targetType.accept(new TypeInfoVisitor.Default<Boolean>() {
            @Override
            public Boolean _default(TypeInfo type) {
                return true;
            }

            @Override
            public Boolean visit(GenericTypeInfo type) {
                // ensureNone is true when no argument fails the predicate, so a single invisible
                // argument makes the whole type invisible.
                return MoreIterables.ensureNone(type.getTypeArguments(),
                                                argumentType -> !Visibility.isTypeVisible(accessEvaluator, referencingType, argumentType, isReferencedFromTestMethod, isHiddenReferenceOkay, CheckGenericTypeArguments.YES));
            }
        });

        return (isTypeAccessible || isTypeTestVisible(referencingType, targetType, isReferencedFromTestMethod)) && areTypeArgumentsAccessible;
    }

    private static boolean isTopLevelTrigger(TypeInfo referencingType) {
        // Walking to the top-level type means types nested inside a trigger count as the trigger
        // too.
        return TypeInfoUtil.getTopLevel(referencingType).getUnitType() == UnitType.TRIGGER;
    }

    /**
     * Unannotated types are always visible; SfdcOnly types are visible only when the referencing
     * unit is trusted or the evaluator reports internal access.
     */
    public static boolean isTypeSfdcOnlyVisibleFromCurrentType(SymbolResolver symbols, TypeInfo referencingType, TypeInfo targetType) {
        return !targetType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                || isApexTrusted(symbols.getAccessEvaluator(), referencingType);
    }

    public static boolean isMemberVisible(AccessEvaluator accessEvaluator, TypeInfo referencingType, Member member, boolean isReferencedFromTestMethod) {
        return isMemberVisible(accessEvaluator, referencingType, member, isReferencedFromTestMethod, CheckType.NO_CHECK);
    }

    public static boolean isMemberVisible(AccessEvaluator accessEvaluator,
                                          TypeInfo referencingType,
                                          Member member,
                                          boolean isReferencedFromTestMethod,
                                          CheckType checkType) {

        // For methods this is the declared modifiers; for properties it depends on checkType,
        // giving the getter or setter modifiers, or ONLY_GLOBAL for NO_CHECK.
        ModifierGroup targetModifiers = member.accept(new MemberModifiersFinder(checkType));

        // Flagging properties makes a property with no modifiers map to NOOP, which fails the
        // access check.
        boolean isMemberVisible = isMemberVisibleNoTestCheck(referencingType, member.getDefiningType(),
                targetModifiers, member.getMemberType() == Member.Type.PROPERTY);

        // If there is package versioning involved, we need to check the package versions to see if the visibility check should fail or not
        if (!PackageVersionVisibility.isPackageVersionVisible(accessEvaluator, referencingType, member.getDefiningType(), member.getLoc())) {
            // Unlike the type check this does not return early, so the test fallback below can
            // still make the member visible after a package version failure.
            isMemberVisible = false;
        }

        // The test fallback reads the member's declared modifiers, not the getter or setter
        // modifiers chosen above.
        return isMemberVisible
                || isMemberTestVisible(referencingType, member.getDefiningType(), member.getModifiers(), isReferencedFromTestMethod);
    }

    private static boolean isTypeTestVisible(TypeInfo referencingType,
                                             TypeInfo targetType,
                                             boolean isReferencedFromTestMethod) {

        return isTestVisibleWorker(referencingType, targetType.getNamespace(), targetType.getModifiers(), isReferencedFromTestMethod);
    }

    private static boolean isMemberTestVisible(TypeInfo referencingType,
                                               TypeInfo memberDefiningType,
                                               ModifierGroup memberModifiers,
                                               boolean isReferencedFromTestMethod) {

        return isTestVisibleWorker(referencingType, memberDefiningType.getNamespace(), memberModifiers, isReferencedFromTestMethod);
    }

    private static boolean isTestVisibleWorker(TypeInfo referencingType,
                                               Namespace targetNamespace,
                                               ModifierGroup targetObjectModifiers,
                                               boolean isReferencedFromTestMethod) {

        // All three must hold: an exact namespace match, TEST_VISIBLE on the target, and a
        // reference from a test class or from a test method.
        return referencingType.getNamespace().equals(targetNamespace)
                && targetObjectModifiers.has(AnnotationTypeInfos.TEST_VISIBLE)
                && (TypeInfoUtil.isTestClass(referencingType) || isReferencedFromTestMethod);
    }


    /**
     * Performs the visibility check of a member from its access modifiers, without the test visibility check.
     * Properties without modifiers default to {@link Visibility.AccessType#NOOP}.
     **/
    public static boolean isMemberVisibleNoTestCheck(TypeInfo referencingType,
                                                     TypeInfo memberDefiningType,
                                                     ModifierGroup targetModifiers,
                                                     boolean isProperty) {
        // HIDDEN members fail outright here; unlike types, they have no implicit-reference
        // exception.
        AccessType accessType = AccessType.get(targetModifiers, isProperty);
        switch (accessType) {
            case GLOBAL:
                return true;
            case PUBLIC:
                // Public and protected members compare namespaces with equalsGlobal rather than
                // equals.
                return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace());
            case PRIVATE:
            case DEFAULT:
                return TypeInfoUtil.areTopLevelTypesSame(referencingType, memberDefiningType);
            case PROTECTED:
                // Protected needs the same namespace plus either the same top-level type or an
                // ancestor relation per TypeInfoUtil.isAncestor; a subclass in the same namespace
                // passes, while a subclass in another namespace fails.
                return referencingType.getNamespace().equalsGlobal(memberDefiningType.getNamespace())
                        && (TypeInfoUtil.areTopLevelTypesSame(referencingType, memberDefiningType) || TypeInfoUtil.isAncestor(referencingType, memberDefiningType));
            case HIDDEN:
                return false;
            case NOOP:
                // Properties can have this access type when they do not define any modifiers
                return false;
            default:
                return false;
        }
    }

    /**
     * There are two regimes: a JavaSfdcOnly annotation, when present, decides on its own and
     * ignores SfdcOnly on the defining type; otherwise the type-level SfdcOnly annotation and
     * member-level overrides decide.
     */
    public static boolean isMemberSfdcOnlyVisible(AccessEvaluator accessEvaluator,
                                                  TypeInfo referencingType,
                                                  TypeInfo memberDefiningType,
                                                  ModifierGroup memberModifiers,
                                                  JavaSfdcOnlyAnnotation methodJavaSfdcOnlyAnnotation) {

        // If there is a JavaSfdcOnly annotation, use that, otherwise use SfdcOnly
        if (methodJavaSfdcOnlyAnnotation != null) {
            // The testing-only restrictions run before any allowance, so even the isSfdc branch
            // below cannot bypass them.
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInTesting()) {
                if (!accessEvaluator.isRunningTests()) {
                    return false;
                }
            }
            if (methodJavaSfdcOnlyAnnotation.isAllowOnlyInRealTesting()) {
                if (!accessEvaluator.isReallyRunningTests()) {
                    return false;
                }
            }

            // After the restrictions, each allowance returns true by itself; if none applies the
            // result is false.
            if (accessEvaluator.isSfdc()) {
                return true;
            }

            if (methodJavaSfdcOnlyAnnotation.isAllowTesting()
                    && accessEvaluator.isRunningTests()) {
                return true;
            }

            if (methodJavaSfdcOnlyAnnotation.isAllowInternalSfdc() && accessEvaluator.hasInternalSfdc()) {
                return true;
            }

            if (methodJavaSfdcOnlyAnnotation.isAllowTrustedApplications()
                    && accessEvaluator.isTrustedApplication()) {
                return true;
            }

            if (methodJavaSfdcOnlyAnnotation.isAllowInApexFiles()
                    && accessEvaluator.isAccessibleSystemNamespace(referencingType.getNamespace())) {
                return true;
            }

            if (methodJavaSfdcOnlyAnnotation.isAllowPrivate()
                    && accessEvaluator.hasPrivateApi()
                    && accessEvaluator.hasLocalizedTranslation()) {
                return true;
            }

            return false;
        } else {

            // This first test passes when the defining type is not SfdcOnly, the referencing unit
            // is trusted, or the member explicitly disables SfdcOnly.
            if (!memberDefiningType.getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                    || isApexTrusted(accessEvaluator, referencingType)
                    || StandardAnnotationsUtil.isSfdcOnlyExplicitlyDisabled(memberModifiers)) {

                // A member that itself enables SfdcOnly still fails for untrusted callers.
                // Example: an unannotated type with an SfdcOnly-enabled member referenced from an
                // untrusted unit passes the first test, fails this one, and returns false.
                if (!(StandardAnnotationsUtil.isSfdcOnlyEnabled(memberModifiers)
                        && !isApexTrusted(accessEvaluator, referencingType))) {

                    return true;
                }
            }

            return false;
        }
    }

    public static boolean isMethodPrivateApiVisible(AccessEvaluator accessEvaluator,
                                                  ModifierGroup methodModifiers,
                                                  ModifierGroup methodDefiningTypeModifiers) {


        // Visible when neither the method nor its defining type carries PRIVATE_API, or when the
        // placeholder PRIVATE_API permission is held.
        return (!methodModifiers.has(AnnotationTypeInfos.PRIVATE_API) && !methodDefiningTypeModifiers.has(AnnotationTypeInfos.PRIVATE_API))
                || accessEvaluator.hasPermission(PlaceholderOrgPerm.PRIVATE_API);
    }

    public static boolean isMethodAllowCertifiedApexVisible(AccessEvaluator accessEvaluator,
                                                    ModifierGroup methodModifiers,
                                                    ModifierGroup methodDefiningTypeModifiers) {

        // Same pattern for ALLOW_CERTIFIED_APEX, with the trusted-application flag as the
        // override.
        return (!methodModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX) && !methodDefiningTypeModifiers.has(AnnotationTypeInfos.ALLOW_CERTIFIED_APEX))
                || accessEvaluator.isTrustedApplication();
    }

    private static boolean isApexTrusted(AccessEvaluator accessEvaluator, TypeInfo type) {
        // The referencing code unit counts as trusted when it is marked trusted or the evaluator
        // reports internal access; both SfdcOnly checks rely on this.
        return type.getCodeUnitDetails().isTrusted()
                || accessEvaluator.hasInternalSfdc();
    }

    public enum AccessType {
        GLOBAL,
        PUBLIC,
        PROTECTED,
        PRIVATE,
        DEFAULT,
        HIDDEN,
        NOOP; // Used as a value for missing modifiers for returning the AccessModifier for a property

        public static final AccessType PROPERTY_DEFAULT = NOOP;
        public static final AccessType NON_PROPERTY_DEFAULT = DEFAULT;

        /**
         * When no access modifier is present, properties fall back to NOOP and everything else to
         * DEFAULT.
         */
        public static AccessType get(ModifierGroup modifiers, boolean isProperty) {
            return get(modifiers, isProperty
                    ? PROPERTY_DEFAULT
                    : NON_PROPERTY_DEFAULT);
        }

        /**
         * Precedence is HIDDEN, GLOBAL, PUBLIC, PROTECTED, PRIVATE, so HIDDEN wins over any other
         * modifier in the same group.
         */
        private static AccessType get(ModifierGroup modifiers, AccessType defaultValue) {
            if (modifiers.has(ModifierTypeInfos.HIDDEN)) {
                return HIDDEN;
            }
            if (modifiers.has(ModifierTypeInfos.GLOBAL)) {
                return GLOBAL;
            }
            if (modifiers.has(ModifierTypeInfos.PUBLIC)) {
                return PUBLIC;
            }
            if (modifiers.has(ModifierTypeInfos.PROTECTED)) {
                return PROTECTED;
            }
            if (modifiers.has(ModifierTypeInfos.PRIVATE)) {
                return PRIVATE;
            }
            return defaultValue;
        }
    }

    /**
     * Picks the modifiers the access check uses for a member: methods use their own, and variables
     * go through ModifiersFinder with the same CheckType.
     */
    public static class MemberModifiersFinder implements MemberVisitor<ModifierGroup> {

        private final CheckType checkType;

        public MemberModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        @Override
        public ModifierGroup visit(Variable variable) {
            return variable.accept(new ModifiersFinder(checkType), null);
        }

        @Override
        public ModifierGroup visit(MethodInfo info) {
            return info.getModifiers();
        }
    }

    public static class ModifiersFinder extends VariableVisitor.Default<ModifierGroup> {

        private final CheckType checkType;

        public ModifiersFinder(CheckType checkType) {
            this.checkType = checkType;
        }

        ModifierGroup visitProperty(PropertyInfo info) {
            // Only CALLER_READ, CALLER_WRITE and NO_CHECK are handled; EXTERNAL_READ and
            // EXTERNAL_WRITE throw, so callers must not pass them for standard or trigger
            // properties.
            switch(checkType) {
                case CALLER_READ:
                    return info.getProperty().getGetter().getModifiers();
                case CALLER_WRITE:
                    return info.getProperty().getSetter().getModifiers();
                case NO_CHECK:
                    // NO_CHECK replaces the accessor modifiers with ModifierGroups.ONLY_GLOBAL.
                    return ModifierGroups.ONLY_GLOBAL;
                default:
                    throw new UnexpectedCodePathException();
            }
        }

        @Override
        public ModifierGroup _default(Variable info, VariableVisitor.Context context) {
            return info.getModifiers();
        }

        @Override
        public ModifierGroup visit(StandardPropertyInfo info, VariableVisitor.Context context) {
            return visitProperty(info);
        }

        @Override
        public ModifierGroup visit(TriggerPropertyInfo info, VariableVisitor.Context context) {
            return visitProperty(info);
        }

        @Override
        public ModifierGroup visit(DynamicFieldInfo info, VariableVisitor.Context context) {
            return info.getModifiers();
        }
    }

}
