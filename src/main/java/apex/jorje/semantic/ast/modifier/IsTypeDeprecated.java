/*
 * Decides whether a type is deprecated: any type counts when its modifiers include the deprecated
 * annotation. A generic type also counts when orArguments, applying this same visitor to the
 * type's arguments, returns true. The visitor holds no state, so one instance is shared.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

public class IsTypeDeprecated extends TypeInfoVisitor.Default<Boolean> {

    private static final IsTypeDeprecated INSTANCE = new IsTypeDeprecated();

    public static IsTypeDeprecated get() {
        return INSTANCE;
    }

    @Override
    protected Boolean _default(TypeInfo type) {
        return type.getModifiers().has(AnnotationTypeInfos.DEPRECATED);
    }

    @Override
    public Boolean visit(GenericTypeInfo type) {
        // The type's own modifiers are checked first, and the arguments are visited only when
        // those do not already mark it deprecated.
        return _default(type) || type.orArguments(this);
    }
}
