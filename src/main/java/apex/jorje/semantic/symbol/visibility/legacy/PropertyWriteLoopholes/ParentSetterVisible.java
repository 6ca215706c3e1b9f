package apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/**
 * Before V182, the setter of a public or global property is visible from an ancestor-related type
 * when its getter is public or global and neither accessor is hidden.
 */
class ParentSetterVisible implements PropertyWriteLoophole {

    static final ParentSetterVisible INSTANCE = new ParentSetterVisible();

    private ParentSetterVisible() {
        // Preventing instantiation
    }

    @Override
    public boolean isVisibleThroughLoophole(Variable property, TypeInfo referencingType) {
        Version version = property.getDefiningType().getCodeUnitDetails().getVersion();
        // Exclusive bound: properties defined at V182 or later never qualify.
        if (version.isGreaterThanOrEqual(Version.V182)) {
            return false;
        }

        // referencing type and defining type are related by ancestry
        if (!TypeInfoUtil.isAncestor(referencingType, property.getDefiningType())) {
            return false;
        }

        // property is public or global
        if (!property.getModifiers().some(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.PUBLIC)) {
            return false;
        }

        // getter is public or global, not @hidden
        ModifierGroup getterModifiers = property.accept(
                new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_READ),
                VariableVisitor.Context.NONE);
        // A hidden getter disqualifies the property even when it is also public or global.
        if (getterModifiers.has(ModifierTypeInfos.HIDDEN)) {
            return false;
        }
        if (!getterModifiers.some(ModifierTypeInfos.PUBLIC, ModifierTypeInfos.GLOBAL)) {
            return false;
        }

        // setter is not @hidden
        ModifierGroup setterModifiers = property.accept(
                new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_WRITE),
                VariableVisitor.Context.NONE);
        // The setter's own access level is not checked, only that it is not hidden.
        if (setterModifiers.has(ModifierTypeInfos.HIDDEN)) {
            return false;
        }

        return true;
    }

}
