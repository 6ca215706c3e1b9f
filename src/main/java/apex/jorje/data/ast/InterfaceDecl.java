/*
 * Holds an interface declaration as parsed: its location, modifiers and name, its optional type
 * parameters and extended interface, and its members. The constructor assigns every field straight
 * from its arguments with no checks. A null or empty list is therefore kept as given, and the
 * lists are shared with the caller rather than copied.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * interface name<formalTypeArguments> extends superInterface { members }
 */
public final class InterfaceDecl {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    public final Optional<List<Identifier>> formalTypeArguments;
    public final Optional<TypeRef> superInterface;
    public final List<BlockMember> members;

    public InterfaceDecl(
            Location loc,
            List<Modifier> modifiers,
            Identifier name,
            Optional<List<Identifier>> formalTypeArguments,
            Optional<TypeRef> superInterface,
            List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.formalTypeArguments = formalTypeArguments;
        this.superInterface = superInterface;
        this.members = members;
    }
}
