/*
 * Allows a write to a static property whenever its read accessor would be visible to the
 * referencing type.
 */
package apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes;

import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;

/** The setter of a static property is visible whenever its getter is visible. */
class StaticPropertySetterVisible implements PropertyWriteLoophole {

    static final StaticPropertySetterVisible INSTANCE = new StaticPropertySetterVisible();

    private StaticPropertySetterVisible() {
        // Preventing instantiation
    }

    @Override
    public boolean isVisibleThroughLoophole(Variable property, TypeInfo referencingType) {
        // Uses the getter's modifiers, found through ModifiersFinder for CALLER_READ, in place of
        // the setter's, and asks isMemberVisibleNoTestCheck whether they are visible from the
        // referencing type for the property's defining type. Instance properties fail at once
        // because the && short-circuits.
        return property.getModifiers().has(ModifierTypeInfos.STATIC)
                && Visibility.isMemberVisibleNoTestCheck(referencingType, property.getDefiningType(),
                property.accept(new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_READ),
                        VariableVisitor.Context.NONE),
                true);
    }
}
