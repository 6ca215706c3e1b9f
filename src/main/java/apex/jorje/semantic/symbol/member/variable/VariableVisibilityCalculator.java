/*
 * Turns the visibility checks on a variable into an optional localized error label. It first
 * checks whether the member can be seen from the referencing type, then whether its declared type
 * can. An empty result means both checks passed.
 */
package apex.jorje.semantic.symbol.member.variable;

import static apex.jorje.services.Version.V158;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.Visibility.CheckGenericTypeArguments;
import apex.jorje.semantic.symbol.visibility.legacy.LegacyVisibility;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

/** Figures out the error message to display if a variable isn't visible (if any). */
class VariableVisibilityCalculator {
  static Optional<String> calculateVisibilityError(
      AccessEvaluator accessEvaluator,
      TypeInfo referencingType,
      Variable variable,
      Visibility.CheckType checkType,
      boolean isTestMethod) {
    // The member fails only if both the regular rule and the legacy loophole reject it, so either
    // one accepting is enough.
    if (!Visibility.isMemberVisible(
            accessEvaluator, referencingType, variable, isTestMethod, checkType)
        && !LegacyVisibility.isVisibleThroughLegacyLoophole(referencingType, variable, checkType)) {
      return Optional.of(
          I18nSupport.getLabel(
              "variable.not.visible", variable.getDefiningType() + "." + variable.getName()));
    }

    // Reached only when the member is visible, so member errors take precedence and at most one
    // message is returned.
    if (!isVariableTypeVisible(accessEvaluator, referencingType, variable, isTestMethod)) {
      return Optional.of(I18nSupport.getLabel("type.not.visible", variable.getType()));
    }

    return Optional.empty();
  }

  private static boolean isVariableTypeVisible(
      AccessEvaluator accessEvaluator,
      TypeInfo referencingType,
      Variable variable,
      boolean isTestMethod) {
    // Code units below V158 skip this check. Newer ones test the variable's type as an implicit
    // reference, ignoring generic type arguments.
    return referencingType.getCodeUnitDetails().getVersion().isLessThan(V158)
        || Visibility.isTypeVisibleInImplicitReference(
            accessEvaluator,
            referencingType,
            variable.getType(),
            isTestMethod,
            CheckGenericTypeArguments.NO);
  }
}
