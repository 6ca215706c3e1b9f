package apex.jorje.semantic.symbol.member.variable;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.variable.SObjectFieldInfo.Category;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor.Context;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.semantic.symbol.visibility.Visibility.CheckType;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

/** Applies common validation logic for variables, based on the specific type of variable (including context). */
@SfdcCalled
public class VariableValidator {
  private final SymbolResolver symbols;
  private final ValidationScope scope;
  private final AstNode node;
  private final Visibility.CheckType checkType;

  public VariableValidator(
      SymbolResolver symbols, ValidationScope scope, AstNode node, CheckType checkType) {
    this.symbols = symbols;
    this.scope = scope;
    this.node = node;
    this.checkType = checkType;
  }

  @SfdcCalled
  public SymbolResolver getSymbols() {
    return symbols;
  }

  @SfdcCalled
  public ValidationScope getScope() {
    return scope;
  }

  @SfdcCalled
  public AstNode getNode() {
    return node;
  }

  /**
   * Returns false after recording the error on the node, so callers can stop processing this
   * reference; returns true when no visibility error is found.
   */
  public boolean validateVisibility(Variable variable) {
    Optional<String> error =
        VariableVisibilityCalculator.calculateVisibilityError(
            symbols.getAccessEvaluator(),
            node.getDefiningType(),
            variable,
            checkType,
            scope.isTestMethod());
    if (error.isPresent()) {
      scope.getErrors().markInvalid(node, error.get());
      return false;
    }
    return true;
  }

  /** Ensure we already know about the given field when it's loaded. */
  public boolean validateContext(FieldInfo field, Context context) {
    // Checks run in order and stop at the first failure, so a reference records at most one
    // context error.
    if (symbols.fields().isIllegalForwardReference(field)
        // if we are not resolving a type, then it is illegal
        && context.previous == IdentifierContext.NONE) {
      scope
          .getErrors()
          .markInvalid(
              node,
              context.loc,
              I18nSupport.getLabel("illegal.forward.reference", field.getName()));
      return false;
    }

    // A static context reaching an instance field directly is rejected; a field reached after
    // resolving a type is left to the later checks.
    if (symbols.staticContext().get()
        && !field.getModifiers().has(STATIC)
        // if we are not resolving a type, then it is illegal
        && context.previous == IdentifierContext.NONE) {
      scope
          .getErrors()
          .markInvalid(
              node,
              context.loc,
              I18nSupport.getLabel(
                  "invalid.non.static.variable.context",
                  field.getName(),
                  field.getDefiningType()));
      return false;
    }

    // A qualifier resolved as STATIC means a type name came first, so a non-static field cannot
    // follow it.
    if (!field.getModifiers().has(STATIC)
        // non-static fields can't be referenced through a static context
        && context.previous == IdentifierContext.STATIC) {
      scope
          .getErrors()
          .markInvalid(
              node,
              context.loc,
              I18nSupport.getLabel(
                  "invalid.non.static.variable.context",
                  field.getName(),
                  field.getDefiningType()));
      return false;
    }

    // A static field may be named directly or through a type; any other qualifier, such as an
    // instance expression, is an error.
    if (field.getModifiers().has(STATIC)
        // static fields can only be referenced through a static context or directly
        && context.previous != IdentifierContext.STATIC
        && context.previous != IdentifierContext.NONE) {
      scope
          .getErrors()
          .markInvalid(
              node,
              context.loc,
              I18nSupport.getLabel(
                  "invalid.static.variable.context", field.getName(), field.getDefiningType()));
      return false;
    }

    return true;
  }

  /** If the field is final and we're attempting to store it: flag an error. */
  public boolean validateFinalField(FieldInfo info, Context context) {
    // Only a non-static final field of the current method's own type is checked, and only outside
    // constructors and trigger invokes and when not the initial store; any other case passes.
    if (!context.isInitialStore
        && info.getModifiers().has(ModifierTypeInfos.FINAL)
        && info.getModifiers().not(STATIC)
        && !scope.isOutsideMethod()
        && info.getDefiningType() == scope.getMethod().getDefiningType()
        && !scope.getMethod().isConstructor()
        && !scope.getMethod().isTriggerInvoke()) {

      scope
          .getErrors()
          .markInvalid(
              node,
              context.loc,
              I18nSupport.getLabel("invalid.final.field.assignment", info.getName()));
      return false;
    }
    return true;
  }

  /**
   * If the field is final and we're attempting to store it, and we're not inside a PropertyAccessor
   * or in a TriggerInvoke: flag an error.
   */
  public boolean validateFinalProperty(FieldInfo info, Context context) {
    // Property accessors and trigger invokes may store to a final property; elsewhere the
    // final-field rule applies.
    return (!scope.isOutsideMethod()
            && (scope.getMethod().isPropertyAccessor() || scope.getMethod().isTriggerInvoke()))
        || validateFinalField(info, context);
  }

  /** Flags an illegal store to the given variable. */
  public void illegalStore(Variable info, Context context) {
    scope
        .getErrors()
        .markInvalid(
            node,
            context.loc,
            I18nSupport.getLabel(
                "invalid.field.type.store", info.getName(), info.getDefiningType()));
  }

  /** Flags an illegal load of the given variable. */
  public void illegalLoad(Variable info, Context context) {
    scope
        .getErrors()
        .markInvalid(
            node,
            context.loc,
            I18nSupport.getLabel(
                "invalid.field.type.load", info.getName(), info.getDefiningType()));
  }

  /**
   * Unless 1) we're referencing a foreign key field, or 2) this is the last part of the reference,
   * this is an error.
   */
  public boolean validateNonFkReference(SObjectFieldInfo info, Context context) {
    // Only a foreign key field can be followed by further parts; any other SObject field must be
    // the last part of the reference.
    if (info.getCategory() != Category.FOREIGN_KEY && !context.isLast) {
      scope
          .getErrors()
          .markInvalid(
              node,
              context.loc,
              I18nSupport.getLabel(
                  "illegal.non.foreign.key.reference", info.getName(), info.getDefiningType()));
      return false;
    }
    return true;
  }
}
