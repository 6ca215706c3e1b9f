/*
 * AST node for continue. validate rejects it outside a loop; emit records the statement as
 * executed and lets the loop stack emit the continue jump at this location.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

public class ContinueStatement extends Statement {
  private final Location loc;

  public ContinueStatement(AstNode definingNode, Stmnt.ContinueStmnt stmnt) {
    super(definingNode);
    this.loc = stmnt.loc;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The node has no children, so the visitor sees only visit and visitEnd for it.
    visitor.visit(this, scope);
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // isLooping is false when no loop encloses the statement, for example a continue placed
    // directly in a method body.
    if (!scope.isLooping()) {
      scope
          .getErrors()
          .markInvalid(this, I18nSupport.getLabel("invalid.continue"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // validate rejects continue outside a loop, so valid code reaches this point only with a loop
    // on the stack.
    assert !emitter.getLoopStack().isEmpty();
    emitter.emitStatementExecuted(loc, /* only debug */ true, /* respect no statement */ false);
    emitter.getLoopStack().emitContinue(loc);
  }

  @Override
  public Location getLoc() {
    return loc;
  }
}
