package apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes;

import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

/** The setter of a property defined in a trigger is visible from that trigger itself. */
class TriggerAccessorVisible implements PropertyWriteLoophole {

    static final TriggerAccessorVisible INSTANCE = new TriggerAccessorVisible();

    private TriggerAccessorVisible() {
        // Preventing instantiation
    }

    @Override
    public boolean isVisibleThroughLoophole(Variable property, TypeInfo referencingType) {
        // Requires the exact same trigger type; other types and other triggers get nothing from
        // this rule.
        return property.getDefiningType().getUnitType() == UnitType.TRIGGER && property.getDefiningType().equals(referencingType);
    }
}
