package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.NOP;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

/**
 * A do-while loop. The body runs once before the condition is first tested.
 */
public class DoLoopStatement extends Statement {
  private final Condition condition;
  private final Statement bodyStatement;
  private final Location loc;

  public DoLoopStatement(AstNode definingNode, Stmnt.DoLoop stmnt) {
    super(definingNode);

    this.loc = stmnt.loc;
    this.condition = new StandardCondition(this, stmnt.condition);
    this.bodyStatement = AstNodeFactory.create(this, stmnt.stmnt);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      condition.traverse(visitor, scope);
      bodyStatement.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The push and pop sit in try/finally so the scope stays balanced even if validating the
    // condition or body throws.
    scope.push(this);
    try {
      condition.validate(symbols, scope);
      bodyStatement.validate(symbols, scope);

      if (scope.getErrors().isInvalid(condition, bodyStatement)) {
        scope.getErrors().markInvalid(this);
      }
    } finally {
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    LoopStack loopStack = emitter.getLoopStack();
    LoopStack.LoopContext loop =
        new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
    loop.setTryStackSize();
    // Registered before the body is emitted so break and continue inside it bind to this loop.
    loopStack.push(loop);

    Label start = new Label();
    emitter.emit(start);
    // Workaround for bodies with no statement inside,
    // The actual ending position of the body if it is empty will include lines
    // after the body. So we need to manually add a dummy statement otherwise the user will see
    // some odd debugging statements occur
    bodyStatement.traverse(
        new AstVisitor<Scope>() {
          // Returning false stops the visitor from descending into nested blocks.
          public boolean visit(BlockStatement node, Scope scope) {
            Location loc =
                node.getStatements().isEmpty() ? node.getLoc() : node.getStatements().get(0).getLoc();
            emitter.emit(loc, NOP);
            return false;
          }
        },
        NoopScope.get());
    bodyStatement.emit(emitter);
    // continue jumps here, so it still runs the condition test instead of restarting the body.
    loop.emitContinueLabel();
    Label falseLabel = condition.getFalseLabel(emitter);
    // we jump to the start of the loop because conditions are reversed
    // so the condition check is at the end
    emitter.emitJump(condition.getLoc(), GOTO, start);
    emitter.emit(falseLabel);

    // Nested loops must pop in the order they pushed. The context popped here has to be the one
    // pushed above.
    LoopStack.LoopContext sanity = loopStack.pop();
    assert (loop == sanity);
  }

  @Override
  public Location getLoc() {
    return loc;
  }
}
