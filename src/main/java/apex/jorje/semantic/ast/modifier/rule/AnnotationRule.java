package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;

/**
 * A check of one modifier or annotation, named by name, against the other modifiers of the same
 * declaration.
 */
public interface AnnotationRule {
    /**
     * Implementations report problems through the context; the name is the modifier named in those
     * messages.
     */
    void validate(AnnotationContext context, ModifierGroup modifiers, String name);
}
