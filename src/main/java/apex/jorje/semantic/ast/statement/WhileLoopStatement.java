/*
 * Models a while loop in the checked tree. The visitor walk goes to the condition and then the
 * body. Validation checks both while the loop is on the scope stack. Emission places the test at
 * the top, the body after it, and an unconditional jump back. During emission the loop registers a
 * context on the emitter's loop stack, and removes it once the body is emitted.
 */
package apex.jorje.semantic.ast.statement;

import static org.objectweb.asm.Opcodes.GOTO;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;

/**
 * A while loop. The condition is tested before each run of the body; a missing body is an empty
 * block.
 */
public class WhileLoopStatement extends Statement {
  private final Condition condition;
  private final Statement bodyStatement;
  private final Location loc;

  public WhileLoopStatement(AstNode definingNode, Stmnt.WhileLoop stmnt) {
    super(definingNode);

    this.loc = stmnt.loc;
    this.condition = new StandardCondition(this, stmnt.condition);
    // The body is always wrapped as a block whose defining node is this loop, so bodyStatement is
    // never null.
    this.bodyStatement = BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt.stmnt).build();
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
    scope.push(this);
    try {
      condition.validate(symbols, scope);
      bodyStatement.validate(symbols, scope);

      // The loop is marked invalid when either its condition or its body is invalid, so an error
      // in either part also counts against the loop statement.
      if (scope.getErrors().isInvalid(condition, bodyStatement)) {
        scope.getErrors().markInvalid(this);
      }
    } finally {
      // pop sits in finally so the scope stack stays balanced even if validating the condition or
      // the body throws.
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    LoopStack loopStack = emitter.getLoopStack();
    LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, bodyStatement.getLoc(), getLoc());
    loop.setTryStackSize();
    loopStack.push(loop);
    loop.emitIterationCounter();

    Label start = new Label();
    emitter.emit(start);
    // continue jumps back to the test at the top.
    loop.emitContinueLabel();
    Label falseLabel = condition.getFalseLabel(emitter);
    loop.emitIterationCounterIncrement();
    bodyStatement.emit(emitter);
    // The backward jump targets start, which comes before the continue label and the condition, so
    // each pass runs the test again.
    emitter.emitJump(condition.getLoc(), GOTO, start);
    // When the condition supplies a false label, it is placed right after the backward jump, so it
    // marks the first instruction past the loop.
    if (falseLabel != null) {
      emitter.emit(falseLabel);
    }

    // The context popped must be the one pushed above; the assert checks this only when assertions
    // are enabled.
    LoopStack.LoopContext sanity = loopStack.pop();
    assert loop == sanity;

    loop.emitZeroIterationCounter();
  }

  @Override
  public Location getLoc() {
    return loc;
  }
}
