/*
 * Holds the parsed parts of a class declaration in public final fields that the constructor sets
 * once, with no null checks and no copying, so the lists are shared with whoever built them.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;
import java.util.Optional;

/**
 * class name<formalTypeArguments> extends superClass implements interfaces { members }
 */
public final class ClassDecl {
    public final Location loc;
    public final List<Modifier> modifiers;
    public final Identifier name;
    /**
     * The Optional wraps the whole list, so an absent type argument list is an empty Optional
     * rather than an empty list.
     */
    public final Optional<List<Identifier>> formalTypeArguments;
    /**
     * superClass is Optional, while interfaces and members are plain lists with no Optional
     * wrapper.
     */
    public final Optional<TypeRef> superClass;
    public final List<TypeRef> interfaces;
    public final List<BlockMember> members;

    public ClassDecl(
            Location loc,
            List<Modifier> modifiers,
            Identifier name,
            Optional<List<Identifier>> formalTypeArguments,
            Optional<TypeRef> superClass,
            List<TypeRef> interfaces,
            List<BlockMember> members) {
        this.loc = loc;
        this.modifiers = modifiers;
        this.name = name;
        this.formalTypeArguments = formalTypeArguments;
        this.superClass = superClass;
        this.interfaces = interfaces;
        this.members = members;
    }
}
