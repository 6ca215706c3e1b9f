package apex.jorje.semantic.symbol.visibility.legacy;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes.Loopholes;
import apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes.PropertyWriteLoophole;
import apex.jorje.services.Version;

/**
 * Grants access that normal visibility rules would deny, for properties only, to keep older code
 * compiling.
 */
public class LegacyVisibility {

    /**
     * A variable is visible through a legacy loophole when it is a property and
     * either its accessor is public and the caller's version is below V160, or
     * the intended usage is a setter allowed by one of the write loopholes.
     *
     * @param referencingType The caller's type
     * @param variable        What caller is trying to use. If it is not a property, this loophole is not applicable
     * @param checkType       How caller want to use. For a property, it can be
     *                        transformed into getter or setter
     * @return If caller are allowed to use the variable
     */
    public static boolean isVisibleThroughLegacyLoophole(
            TypeInfo referencingType,
            Variable variable,
            Visibility.CheckType checkType
    ) {
        // Fields, methods and other members never qualify, whatever their modifiers are.
        if (variable.getMemberType() != Member.Type.PROPERTY) {
            return false;
        }

        // The version test here uses the caller's version, while several write loopholes use the
        // property's defining-type version instead.
        return isPropertyPublicAndVisibleToOtherNamespaces(
                referencingType.getCodeUnitDetails().getVersion(),
                variable,
                checkType
        )
                || isPropertyLegacyVisible(referencingType, variable, checkType);
    }

    /**
     * Whether the accessor of the variable (assumed property) for the intended
     * usage is public and the referencing type (caller) version is below V160
     *
     * @param referencingTypeVersion Callers's version
     * @param property               What caller is trying to use. It has to be property. If it is not, this function is not applicable
     * @param checkType              How caller want to use. For a property, it can be transformed
     *                               into getter or setter
     * @return Whether caller should be allowed to use the variable
     */
    private static boolean isPropertyPublicAndVisibleToOtherNamespaces(
            Version referencingTypeVersion,
            Variable property,
            Visibility.CheckType checkType
    ) {

        // The finder returns the getter's or the setter's modifiers according to the check type,
        // so public read and public write are judged separately.
        ModifierGroup accessorModifiers = property.accept(new Visibility.ModifiersFinder(checkType),
                VariableVisitor.Context.NONE);
        // Strictly below V160, so a caller at exactly V160 gets no public-accessor exception.
        return accessorModifiers.has(ModifierTypeInfos.PUBLIC)
                && referencingTypeVersion.isLessThan(Version.V160);
    }

    /**
     * Whether intended usage (assumed property) is setter and supported by
     * loophole
     *
     * @param referencingType Caller's type.
     * @param property        What caller is trying to use. It has to be property. If it is not, this function is not applicable
     * @param checkType       How caller want to use. For a property, it can be transformed
     *                        into getter or setter.
     * @return Whether caller should be allowed to use the variable.
     */
    private static boolean isPropertyLegacyVisible(
            TypeInfo referencingType,
            Variable property,
            Visibility.CheckType checkType
    ) {
        // Reads get no loophole here; only writes are tested against the loophole list.
        switch (checkType) {
            case CALLER_READ:
                return false;
            case CALLER_WRITE:
                // The first loophole that returns true decides the result; the list order only
                // affects how many checks run.
                for (PropertyWriteLoophole propertyWriteLoophole : Loopholes.ALL) {
                    if (propertyWriteLoophole.isVisibleThroughLoophole(property, referencingType)) {
                        return true;
                    }
                }

                return false;
            default:
                // Any check type other than caller read or caller write reaching this point is
                // treated as a programming error.
                throw new UnexpectedCodePathException();
        }
    }
}
