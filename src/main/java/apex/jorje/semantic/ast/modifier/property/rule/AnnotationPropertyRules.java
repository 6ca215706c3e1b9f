/*
 * Static factories build rules that each check one annotation property value. A rule reports a
 * failure by marking the parameter invalid in the context's error store, with a localized message
 * naming the property and the annotation type. Integer rules compare the value against an
 * inclusive bound or require it to map to a known API version. String rules check membership in a
 * set or reject one value when an org permission is missing. Two rules accept any property type:
 * one requires a minimum context version, the other rejects the property when a permission is
 * missing. getAllowedTypes reports which property types a rule may guard.
 */
package apex.jorje.semantic.ast.modifier.property.rule;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContext;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.compiler.sfdc.PlaceholderOrgPerm;
import apex.jorje.semantic.symbol.type.AnnotationProperty;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

public final class AnnotationPropertyRules {
  private AnnotationPropertyRules() {
  }

  public static AnnotationPropertyRule lessThanOrEqual(int value) {
    return new LessThanOrEqual(value);
  }

  public static AnnotationPropertyRule greaterThanOrEqual(int value) {
    return new GreaterThanOrEqual(value);
  }

  public static AnnotationPropertyRule validStrings(Set<String> values) {
    // The caller's set is copied into a CaseInsensitiveSet, so later lookups in ValidStrings use
    // that set's comparison and later changes to the caller's set have no effect.
    return new ValidStrings(CaseInsensitiveSet.builder().addAll(values).build());
  }

  public static AnnotationPropertyRule permGuardedString(
      String value,
      PlaceholderOrgPerm orgPerm
  ) {
    return new PermGuardedString(value, orgPerm);
  }

  public static AnnotationPropertyRule permGuarded(PlaceholderOrgPerm orgPerm) {
    return new PermGuardedProperty(orgPerm);
  }

  public static AnnotationPropertyRule minVersion(Version version) {
    return new MinVersion(version);
  }

  public static AnnotationPropertyRule validApiVersion() {
    return new ValidApiVersion();
  }

  private static class MinVersion implements AnnotationPropertyRule {
    private final Version version;

    private MinVersion(Version version) {
      this.version = version;
    }

    @Override
    public Set<AnnotationProperty.Type> getAllowedTypes() {
      // Returns every AnnotationProperty.Type, so this rule can be attached to a property of any
      // type; a new copy is made on each call.
      return ImmutableSet.copyOf(AnnotationProperty.Type.values());
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      Version current = context.getVersion();
      // Both conditions are needed: a parameter whose location Locations.isReal rejects is never
      // flagged, whatever the version. For example, minVersion(v) with a context version below v
      // flags a real-located parameter, and the message carries v's external form.
      if (Locations.isReal(parameter.getLoc()) && !current.isGreaterThanOrEqual(version)) {
        context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
            "annotation.property.min.version",
            new Object[]{
                parameter.getProperty().getName(),
                parameter.getAnnotationType(),
                version.getExternal()
            }
        ));
      }
    }
  }

  private static class PermGuardedProperty implements AnnotationPropertyRule {
    private final PlaceholderOrgPerm orgPerm;

    private PermGuardedProperty(PlaceholderOrgPerm orgPerm) {
      this.orgPerm = orgPerm;
    }

    @Override
    public Set<AnnotationProperty.Type> getAllowedTypes() {
      return ImmutableSet.copyOf(AnnotationProperty.Type.values());
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      // The permission is checked first; with it granted nothing is reported, and without it only
      // a parameter with a real location is marked.
      if (!context.getSymbols().getAccessEvaluator().hasPermission(orgPerm)) {
        if (Locations.isReal(parameter.getLoc())) {
          context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
              "annotation.property.not.supported",
              new Object[]{
                  parameter.getProperty().getName(),
                  parameter.getAnnotationType()
              }
          ));
        }
      }
    }
  }

  /**
   * Fixes the allowed type to STRING, and the method is final, so no string rule can widen it.
   */
  private abstract static class StringRule implements AnnotationPropertyRule {
    @Override
    public final Set<AnnotationProperty.Type> getAllowedTypes() {
      return Collections.singleton(AnnotationProperty.Type.STRING);
    }
  }

  private static class ValidStrings extends StringRule {
    private final Set<String> values;

    private ValidStrings(Set<String> values) {
      this.values = values;
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      String actual = parameter.getStringValue();
      if (!values.contains(actual)) {
        context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
            "annotation.property.bad.string.value",
            new Object[]{
                parameter.getProperty().getName(),
                parameter.getAnnotationType(),
                actual
            }
        ));
      }
    }
  }

  private static class PermGuardedString extends StringRule {
    private final String value;
    private final PlaceholderOrgPerm orgPerm;

    public PermGuardedString(String value, PlaceholderOrgPerm orgPerm) {
      this.value = value;
      this.orgPerm = orgPerm;
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      String actual = parameter.getStringValue();
      if (!context.getSymbols().getAccessEvaluator().hasPermission(orgPerm)) {
        // The match ignores case: with value "X" and the permission missing, "x" is rejected,
        // other strings pass, and a null actual gives false here, so it passes too.
        if (value.equalsIgnoreCase(actual)) {
          context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
              "annotation.property.invalid.perm.value",
              new Object[]{
                  parameter.getProperty().getName(),
                  parameter.getAnnotationType(),
                  actual
              }
          ));
        }
      }
    }
  }

  /**
   * Holds the bound for the comparison rules below and fixes their allowed type to INTEGER.
   */
  private abstract static class IntegerRule implements AnnotationPropertyRule {
    private final int value;

    private IntegerRule(int value) {
      this.value = value;
    }

    int getValue() {
      return value;
    }

    @Override
    public final Set<AnnotationProperty.Type> getAllowedTypes() {
      return Collections.singleton(AnnotationProperty.Type.INTEGER);
    }
  }

  /**
   * Needs no bound, so it implements the interface directly while still allowing only INTEGER
   * properties.
   */
  private static class ValidApiVersion implements AnnotationPropertyRule {

    @Override
    public final Set<AnnotationProperty.Type> getAllowedTypes() {
      return Collections.singleton(AnnotationProperty.Type.INTEGER);
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      int actual = parameter.getIntegerValue();
      Version version = Version.fromInternal(actual);
      // A null from fromInternal is taken to mean no Version exists for that number, and the
      // message reports the raw integer.
      if (version == null) {
        context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
            "annotation.property.invalid.api.version",
            new Object[]{
                parameter.getProperty().getName(),
                parameter.getAnnotationType(),
                actual
            }
        ));
      }
    }
  }

  private static class LessThanOrEqual extends IntegerRule {
    private LessThanOrEqual(int value) {
      super(value);
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      int actual = parameter.getIntegerValue();
      // The bound is inclusive: lessThanOrEqual(10) accepts 10 and rejects 11, and the message
      // lists the bound and then the actual value.
      if (actual > getValue()) {
        context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
            "annotation.property.less.than.or.equal",
            new Object[]{
                parameter.getProperty().getName(),
                parameter.getAnnotationType(),
                getValue(),
                actual
            }
        ));
      }
    }
  }

  private static class GreaterThanOrEqual extends IntegerRule {
    private GreaterThanOrEqual(int value) {
      super(value);
    }

    @Override
    public void validate(AnnotationContext context, AnnotationParameter parameter) {
      int actual = parameter.getIntegerValue();
      // Also inclusive: greaterThanOrEqual(1) accepts 1 and rejects 0.
      if (actual < getValue()) {
        context.getErrors().markInvalid(parameter, I18nSupport.getLabel(
            "annotation.property.greater.than.or.equal",
            new Object[]{
                parameter.getProperty().getName(),
                parameter.getAnnotationType(),
                getValue(),
                actual
            }
        ));
      }
    }
  }
}
