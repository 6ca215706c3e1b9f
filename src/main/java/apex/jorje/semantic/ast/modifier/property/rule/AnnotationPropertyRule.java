package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.symbol.type.AnnotationProperty;

import java.util.Set;

/**
 * A check of the value given to one annotation property.
 */
public interface AnnotationPropertyRule {
    /**
     * The property types the rule can check.
     */
    Set<AnnotationProperty.Type> getAllowedTypes();

    /**
     * The method returns nothing, so a rule's findings can only be recorded as side effects, such
     * as errors on the context.
     */
    void validate(AnnotationContext context, AnnotationParameter parameter);
}
