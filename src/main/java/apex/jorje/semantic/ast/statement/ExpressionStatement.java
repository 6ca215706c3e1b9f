/*
 * Represents an expression used as a statement. The constructor records whether the parsed
 * expression may stand alone and marks the built expression as top level. validate rejects
 * expressions that cannot stand alone, such as a bare literal. emit records a statement-executed
 * event and emits the expression.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.services.I18nSupport.getLabel;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

public class ExpressionStatement extends Statement {
  private final Expression expression;
  private final Location loc;
  private final boolean canBeTopLevel;

  public ExpressionStatement(AstNode definingNode, Stmnt.ExpressionStmnt stmnt) {
    super(definingNode);
    this.loc = stmnt.loc;
    // Computed from the parsed expression before the AST node is built from it.
    this.canBeTopLevel = TopLevel.canBeTopLevel(stmnt.expr);
    this.expression = AstNodeFactory.create(this, stmnt.expr);
    this.expression.setTopLevel();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    expression.validate(symbols, scope);

    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    // Checked only after the expression itself validated, so a broken expression gets a single
    // error rather than two.
    if (!canBeTopLevel) {
      scope.getErrors().markInvalid(this, getLabel("invalid.expression.statement"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // The statement-executed event uses the expression's location rather than the statement's own
    // loc.
    emitter.emitStatementExecuted(expression.getLoc(), true, false);
    expression.emit(emitter);
  }

  @Override
  public Location getLoc() {
    return loc;
  }
}
