/*
 * Validates one modifier or annotation on a node in a fixed order. It reports a duplicate, then
 * runs hard rules until the node becomes invalid, then runs all soft rules, and last hands the
 * optional context rule to the context. Each rule receives the context's modifier group and the
 * modifier's string form. When a modifier is set, the builder asserts that at least one hard rule
 * is an AllowedElementsRule.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public class AnnotationRuleGroup {
  /**
   * No modifier and no rules, so validate runs only the duplicate lookup and never reaches
   * modifier.toString().
   */
  public static final AnnotationRuleGroup EMPTY = AnnotationRuleGroup.builder().build();

  private final ModifierOrAnnotationTypeInfo modifier;
  private final Set<AnnotationRule> softRules;
  private final Set<AnnotationRule> hardRules;
  private final AnnotationContextRule contextRule;

  private AnnotationRuleGroup(Builder builder) {
    modifier = builder.modifier;
    softRules = builder.softRules;
    hardRules = builder.hardRules;
    contextRule = builder.contextRule;
  }

  public static Builder builder() {
    return new Builder();
  }

  public void validate(AnnotationContext context) {

    // First check for duplicate modifiers
    if (context.getModifiers().getDuplicates().contains(modifier)) {
      // A duplicate is recorded but does not end validation; the hard and soft rules still run
      // afterwards.
      context.addError(I18nSupport.getLabel("duplicate.modifier", new Object[]{modifier}));
    }

    // Stop at the first hard rule that marks the node invalid
    for (AnnotationRule hardRule : hardRules) {
      hardRule.validate(context, context.getModifiers(), modifier.toString());
      // This checks the node's invalid state, not just this rule's result, so a node already
      // invalid before this group runs stops after the first hard rule and skips soft rules and
      // the context rule.
      if (context.getErrors().isInvalid(context.getNode())) {
        return;
      }
    }

    // Soft rules are all applied
    for (AnnotationRule rule : softRules) {
      rule.validate(context, context.getModifiers(), modifier.toString());
    }

    // Apply the context rule, if any
    if (contextRule != null) {
      // This runs only when every hard rule passed without the node becoming invalid.
      context.accept(contextRule);
    }
  }

  public static class Builder {
    private Set<AnnotationRule> softRules = Collections.emptySet();
    private Set<AnnotationRule> hardRules = Collections.emptySet();
    private AnnotationContextRule contextRule;
    private ModifierOrAnnotationTypeInfo modifier;

    private Builder() {
    }

    public AnnotationRuleGroup build() {
      // The check runs only when JVM assertions are enabled, so addHardRules must come before
      // build for it to see the rules; a null modifier is always allowed.
      assert modifier == null
          || hardRules.stream()
          .filter(input -> input instanceof AnnotationRules.AllowedElementsRule)
          .findFirst()
          .isPresent() : "illegal modifier/annotation without element specific rule";

      return new AnnotationRuleGroup(this);
    }

    public Builder setContextRule(AnnotationContextRule contextRule) {
      this.contextRule = contextRule;
      return this;
    }

    public Builder addSoftRules(AnnotationRule... softRules) {
      // Replaces any earlier soft set; ImmutableSet.copyOf keeps the source's iteration order,
      // which is the order the rules run in.
      this.softRules = ImmutableSet.copyOf(MoreIterables.linkedHashSet(softRules));
      return this;
    }

    public Builder addHardRules(AnnotationRule... rules) {
      hardRules = ImmutableSet.copyOf(MoreIterables.linkedHashSet(rules));
      return this;
    }

    public Builder setModifier(ModifierOrAnnotationTypeInfo modifier) {
      this.modifier = modifier;
      return this;
    }
  }
}
