/*
 * Holds a parsed enum declaration: its location, modifiers, name and constant names, each kept as
 * the reference given to the constructor.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;

/**
 * enum name { members }
 */
public final class EnumDecl {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * Constants are bare identifiers, with no values or bodies.
     */
    public final List<Identifier> members;

    public EnumDecl(Location loc, List<Modifier> modifiers, Identifier name, List<Identifier> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.members = members;
    }
}
