/*
 * Represents a read of a trigger variable in the tree. The constructor keeps the source location
 * and the identifier text, and validate looks that name up for the defining type, storing the
 * variable and taking its type as this node's type. emit then calls the function the resolved
 * variable supplies, so validate must succeed before emit runs.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.TriggerVariable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

/**
 * Load from a trigger variable, where trigger variables are identifier
 * expressions that only exist in trigger bodies.  Trigger variables can only be
 * loads (never stores).
 */
public class TriggerVariableExpression extends Expression {
  private final Location loc;
  private final String name;
  /**
   * Set by validate and left null when the lookup fails.
   */
  private TriggerVariable variable;

  public TriggerVariableExpression(AstNode definingNode, Expr.TriggerVariableExpr x) {
    super(definingNode);
    this.loc = x.loc;
    this.name = x.variable.value;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The node has no children, so visitEnd follows visit directly whatever visit returns.
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    variable = symbols.getTriggerVariable(getDefiningType(), name);
    if (variable == null) {
      // Returns without calling setType, so a failed lookup leaves this node untyped as well as
      // invalid.
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("variable.does.not.exist", name));
      return;
    }

    setType(variable.getType());
  }

  @Override
  public void emit(Emitter emitter) {
    emitter.emit(Locations.NONE, variable.getFunction());
  }

  @Override
  public Location getLoc() {
    return loc;
  }
}
