package apex.jorje.semantic.symbol.visibility.legacy.PropertyWriteLoopholes;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.Version;

/** Up to v154, a hidden setter of a property is still visible for writes. */
class OmittedSetterVisible implements PropertyWriteLoophole {

    /**
     * A stateless singleton, shared by the immutable loophole list.
     */
    static final OmittedSetterVisible INSTANCE = new OmittedSetterVisible();

    private OmittedSetterVisible() {
        // Preventing instantiation
    }

    @Override
    public boolean isVisibleThroughLoophole(Variable property, TypeInfo referencingType) {
        // it's a setter
        ModifierGroup setterModifiers = property.accept(
            new Visibility.ModifiersFinder(Visibility.CheckType.CALLER_WRITE),
            VariableVisitor.Context.NONE);
        // The property's defining version is used here, not the caller's, so old properties stay
        // writable from new callers.
        Version propertyVersion = property.getDefiningType().getCodeUnitDetails().getVersion();

        // if it is under the legacy version and the setter is hidden, set as visible
        if (propertyVersion.isLessThanOrEqual(Version.V154) &&
            Visibility.AccessType.HIDDEN == Visibility.AccessType.get(setterModifiers, true)) {
            return true;
        }

        return false;
    }

}
