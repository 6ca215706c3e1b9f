/*
 * Builds the check that a modifier or annotation appears only on permitted kinds of declaration.
 * The check compares the exact class of the context it runs in against a fixed set; a context of
 * any other class gets a not-allowed error naming the modifier.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public final class AnnotationRules {
    private AnnotationRules() {
    }

    /**
     * The rule every modifier's group needs: the kinds of declaration it may appear on.
     */
    @SafeVarargs
    public static AnnotationRule allowedElements(Class<? extends AnnotationContext>... kinds) {
        // The varargs array is copied into an immutable set, so a kind listed twice counts once.
        return new AllowedElementsRule(ImmutableSet.copyOf(kinds));
    }

    public static final class AllowedElementsRule implements AnnotationRule {
        private final Set<Class<? extends AnnotationContext>> kinds;

        private AllowedElementsRule(Set<Class<? extends AnnotationContext>> kinds) {
            this.kinds = kinds;
        }

        @Override
        public void validate(AnnotationContext context, ModifierGroup modifiers, String name) {
            // This uses getClass() rather than instanceof, so a subclass of a listed context
            // passes only if it is listed itself. For example, a rule built with FieldContext
            // alone rejects a MethodContext.
            if (!kinds.contains(context.getClass())) {
                context.addError(I18nSupport.getLabel("modifier.not.allowed", name));
            }
        }
    }
}
