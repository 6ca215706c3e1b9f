/*
 * Validates a built-in collection method that takes a whole collection as its argument: the
 * argument must be a collection whose element type is equivalent to the element type of the
 * method's defining type, or the call is marked invalid with both types in the message.
 */
package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

public class MultiElement implements BuiltInMethodValidator {
  private static final BuiltInMethodValidator INSTANCE = new MultiElement();

  private MultiElement() {}

  public static BuiltInMethodValidator get() {
    return INSTANCE;
  }

  @Override
  public void validate(
      SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression) {
    TypeInfo type = expression.getMethod().getDefiningType();
    TypeInfo elementType = CollectionTypeInfoUtil.getElementType(type);

    // The first argument is read without a size check, so the call must carry at least one. For
    // List<Integer>, a Set<Integer> argument passes and a List<String> fails.
    TypeInfo argumentType = expression.getInputParameters().get(0).getType();
    if (!CollectionTypeInfoUtil.isCollection(argumentType)
        || !TypeInfoEquivalence.isEquivalent(
            elementType, CollectionTypeInfoUtil.getElementType(argumentType))) {
      scope
          .getErrors()
          .markInvalid(
              expression,
              I18nSupport.getLabel(
                  "illegal.all.call",
                  argumentType,
                  type));
    }
  }
}
