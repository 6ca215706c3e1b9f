/*
 * Validates a built-in method call whose receiver must be an SObject field. The last variable of
 * the call's reference expression is dispatched through a VariableVisitor, and any variable that
 * is not a regular, column-backed SObject field reached outside SOQL is marked invalid on the
 * scope's errors. Nothing is returned, so callers read the outcome from the scope; get() hands out
 * one shared instance.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo;
import apex.jorje.semantic.symbol.member.variable.SObjectListPeelInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class AddErrorValidator implements BuiltInMethodValidator {
  private static final BuiltInMethodValidator INSTANCE = new AddErrorValidator();

  private AddErrorValidator() {}

  public static BuiltInMethodValidator get() {
    return INSTANCE;
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expr) {
    // A call with no receiver variables cannot target a field, so it fails at once; returning here
    // also keeps Iterables.getLast from throwing on the empty list.
    if (expr.getReferenceExpression().getVariables().isEmpty()) {
      scope
          .getErrors()
          .markInvalid(
              expr,
              I18nSupport.getLabel(
                  "method.invalid.add.error.not.sobject.field"));
      return;
    }
    // Only the last variable matters: for a path like a.b.c it is the one for c, the member the
    // call is made on.
    Iterables.getLast(expr.getReferenceExpression().getVariables())
        .accept(
            new VariableVisitor.Default<Void>() {

              @Override
              public Void _default(Variable info, VariableVisitor.Context context) {
                // Only SObject fields are relevant
                scope
                    .getErrors()
                    .markInvalid(
                        expr,
                        I18nSupport.getLabel(
                            "method.invalid.add.error.not.sobject.field"));
                return null;
              }

              @Override
              public Void visit(SObjectFieldInfo info, VariableVisitor.Context context) {
                // Reaching the field through a SOQL expression rejects it even when the field
                // itself is a regular column.
                boolean isDottedExpressionSoql =
                    ExpressionUtil.isSoqlExpression(expr.getReferenceExpression().getDottedExpression());

                // Should be a regular SObject field that is a column, and not reached
                // through a SOQL expression.
                if (isDottedExpressionSoql
                    || info.getCategory() != SObjectFieldInfo.Category.REGULAR
                    || !info.isColumnInfo()) {
                  scope
                      .getErrors()
                      .markInvalid(
                          expr,
                          I18nSupport.getLabel(
                              "method.invalid.add.error.not.sobject.scalar.field"));
                }

                return null;
              }

              @Override
              public Void visit(SObjectListPeelInfo info, VariableVisitor.Context context) {
                // A peel wraps another variable, and visiting it with this same visitor applies
                // the field rules to the wrapped variable, following nested peels one layer per
                // call.
                info.getVariable().accept(this, context);
                return null;
              }
            },
            new VariableVisitor.Context());
  }
}
