/*
 * Checks one annotation property against two rule sets set up through the builder. Hard rules run
 * first, and the loop stops as soon as the property is marked invalid in the context's error
 * store. Then every soft rule runs, whatever it reports. The group itself holds only the rule
 * sets, and all error state lives in the AnnotationContext passed to validate.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.common.iterable.MoreIterables;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Set;

public class AnnotationPropertyRuleGroup {
  /**
   * Both sets are empty here, so validate on this group does nothing.
   */
  public static final AnnotationPropertyRuleGroup NONE = builder().build();

  private final Set<AnnotationPropertyRule> softRules;
  private final Set<AnnotationPropertyRule> hardRules;

  private AnnotationPropertyRuleGroup(Builder builder) {
    hardRules = builder.hardRules;
    softRules = builder.softRules;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void validate(AnnotationContext context, AnnotationParameter property) {
    // Stop at the first hard rule that marks the property invalid
    for (AnnotationPropertyRule hardRule : hardRules) {
      hardRule.validate(context, property);
      // This reads the property's state in the shared error store, not just what this rule
      // reported, so a property already invalid before the call stops after the first hard rule
      // and skips every soft rule.
      if (context.getErrors().isInvalid(property)) {
        return;
      }
    }

    // Soft rules are all applied
    for (AnnotationPropertyRule rule : softRules) {
      rule.validate(context, property);
    }
  }

  public Iterable<AnnotationPropertyRule> getRules() {
    // Iteration yields the hard rules before the soft ones.
    return Iterables.concat(hardRules, softRules);
  }

  public static class Builder {
    private Set<AnnotationPropertyRule> softRules = Collections.emptySet();
    private Set<AnnotationPropertyRule> hardRules = Collections.emptySet();

    private Builder() {
    }

    public Builder addHardRules(AnnotationPropertyRule... hardRules) {
      // Each call replaces the previous hard set instead of adding to it, so calling this twice
      // keeps only the second call's rules.
      this.hardRules = Collections.unmodifiableSet(MoreIterables.linkedHashSet(hardRules));
      return this;
    }

    public Builder addSoftRules(AnnotationPropertyRule... softRules) {
      this.softRules = Collections.unmodifiableSet(MoreIterables.linkedHashSet(softRules));
      return this;
    }

    public AnnotationPropertyRuleGroup build() {
      return new AnnotationPropertyRuleGroup(this);
    }
  }
}
