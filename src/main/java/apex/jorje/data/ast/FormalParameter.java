package apex.jorje.data.ast;

import java.util.List;

/**
 * A parameter of a method or a catch block.
 */
public final class FormalParameter {
    /**
     * Annotations arrive in this list too, as Modifier.Annotation, mixed with keyword modifiers.
     */
    public final List<Modifier> modifiers;
    public final TypeRef type;
    public final Identifier name;

    public FormalParameter(List<Modifier> modifiers, TypeRef type, Identifier name) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
    }
}
