package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.services.Version;

/**
 * The context of an annotation parameter checked on its own during validation. A parameter has no
 * defining type of its own: the type is that of the method being validated, if any, and without one
 * the current version applies.
 */
public class AnnotationParameterContext extends AnnotationContext {
    /**
     * A parameter carries no modifiers, so it is given an empty group.
     */
    public AnnotationParameterContext(AnnotationParameter node, ValidationScope scope) {
        super(node, scope.getMethod() == null ? null : scope.getMethod().getDefiningType(),
                ModifierGroup.builder().build(), scope);
    }

    @Override
    public Version getVersion() {
        // The base version would dereference a null defining type when no method is being
        // validated.
        return getDefiningType() == null ? Version.CURRENT : super.getVersion();
    }
}
