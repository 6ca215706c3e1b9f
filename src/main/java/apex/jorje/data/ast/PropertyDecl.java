/*
 * Records a property declaration: its modifiers, type and name, plus optional get and set
 * accessors. Each accessor is a separate Optional, and this class does not check whether either
 * one is present.
 */
package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * type name { getter setter }
 */
public final class PropertyDecl {
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;
    public final Optional<PropertyGetter> getter;
    public final Optional<PropertySetter> setter;

    public PropertyDecl(
            List<Modifier> modifiers,
            TypeRef type,
            Identifier name,
            Optional<PropertyGetter> getter,
            Optional<PropertySetter> setter) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.getter = getter;
        this.setter = setter;
    }
}
