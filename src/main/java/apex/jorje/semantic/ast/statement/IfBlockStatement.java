/*
 * Emits one if or else-if branch of an if/else chain: its condition test, its body, and then a
 * jump to the chain's shared exit label unless the body always returns. After that comes the label
 * that a false test jumps to, so the next branch's code follows directly. Its location is the
 * whole chain's location.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class IfBlockStatement extends Statement {
  private final IfElseBlockStatement ifElseBlock;
  private final Condition condition;
  private final Statement statement;

  public IfBlockStatement(IfElseBlockStatement ifElseBlock, IfBlock ifBlock) {
    super(ifElseBlock);
    this.ifElseBlock = ifElseBlock;
    this.condition = new StandardCondition(this, ifBlock.expr);
    this.statement = BlockStatement.builder().setDefiningNode(this).setStmnt(ifBlock.stmnt).build();

    // The branch is returnable exactly when its body is.
    setReturnable(statement);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      condition.traverse(visitor, scope);
      statement.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    condition.validate(symbols, scope);
    statement.validate(symbols, scope);

    if (scope.getErrors().isInvalid(condition, statement)) {
      scope.getErrors().markInvalid(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    Label falseLabel = condition.getFalseLabel(emitter);
    statement.emit(emitter);

    // When the body always returns, a goto after it could never run, so none is emitted.
    if (!statement.isReturnable()) {
      emitter.emitJump(ifElseBlock.getLoc(), Opcodes.GOTO, ifElseBlock.getExit());
    }

    // Placed after the jump to the exit, so a false test skips this branch and falls into the next
    // one.
    emitter.emit(falseLabel);
  }

  @Override
  public Location getLoc() {
    return ifElseBlock.getLoc();
  }
}
