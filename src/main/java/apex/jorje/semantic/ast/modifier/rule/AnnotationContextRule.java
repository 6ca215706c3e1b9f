package apex.jorje.semantic.ast.modifier.rule;

/**
 * A check of a modifier or annotation that depends on the kind of declaration carrying it.
 */
public interface AnnotationContextRule {
    /**
     * There is one overload for each kind that overrides accept. Parameter and local contexts
     * never reach any of these.
     */
    void validate(MethodContext context);

    void validate(FieldContext context);

    void validate(TypeContext context);
}
