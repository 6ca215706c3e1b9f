/*
 * Base for modifier and annotation nodes. Each node carries a type, which stays null until the
 * package-private setType assigns it. A shared comparator orders nodes by their type's bytecode
 * name.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;

import java.util.Comparator;

public abstract class ModifierOrAnnotation implements AstNode {
    /**
     * A missing node, type or name sorts after any named one, and two such entries compare equal;
     * for example, b, none, a orders as a, b, none.
     */
    public static final Comparator<ModifierOrAnnotation> NAME_COMPARATOR = (o1, o2) -> {
        final String name1 = (o1 == null || o1.getType() == null) ? null : o1.getType().getBytecodeName();
        final String name2 = (o2 == null || o2.getType() == null) ? null : o2.getType().getBytecodeName();

        if (name1 == null && name2 == null) {
            return 0;
        } else if (name1 == null) {
            return 1;
        } else if (name2 == null) {
            return -1;
        } else {
            return name1.compareTo(name2);
        }
    };

    private ModifierOrAnnotationTypeInfo type;

    /**
     * The type starts null; ModifierGroup asserts it is non-null before indexing, so it must be
     * set first.
     */
    ModifierOrAnnotation() {
        type = null;
    }

    public final ModifierOrAnnotationTypeInfo getType() {
        return type;
    }

    final void setType(ModifierOrAnnotationTypeInfo type) {
        this.type = type;
    }

    public abstract AnnotationParameter getParameter(String name);
}
