/*
 * Records where the field currently being declared sits and which type defines it, so that a field
 * reference can be checked for use before that declaration. setDeclaration(MethodInfo, Variable)
 * records the declaration only when there is no method or the method is a static initialization.
 * clearDeclaration returns to the empty state of Locations.NONE and a null type.
 */
package apex.jorje.semantic.symbol.resolver;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.annotations.VisibleForTesting;

public class FieldContext {
    private Location location;
    private TypeInfo type;

    public FieldContext() {
        this.location = Locations.NONE;
        this.type = null;
    }

    @VisibleForTesting
    TypeInfo getType() {
        return type;
    }

    @VisibleForTesting
    Location getLocation() {
        return location;
    }

    /**
     * Called to find out if we have illegal use of a field before it has been initialized.
     */
    public boolean isIllegalForwardReference(FieldInfo reference) {
        // A reference counts as illegal only when its location is at or after the recorded
        // declaration and its defining type is the very same object as the recorded type, compared
        // with ==. While cleared, the type is null, so a reference with a non-null defining type
        // never matches.
        return Locations.lessThanOrEqual(location, reference.getLoc())
                && type == reference.getDefiningType();
    }

    public void setDeclaration(MethodInfo method, Variable declaration) {
        if(method == null || method.isStaticInitialization()) {
            setDeclaration(declaration.getLoc(), declaration.getDefiningType());
        }
    }

    public void setDeclaration(Location location, TypeInfo type) {
        this.location = location;
        this.type = type;
    }

    public void clearDeclaration() {
        this.location = Locations.NONE;
        this.type = null;
    }
}
