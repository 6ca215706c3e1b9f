/*
 * Builds a C-style for loop node from parsed syntax and carries it through the passes each
 * statement node here supports: visitor traversal, validation against symbols, and ASM bytecode
 * emission. The constructor turns the parsed init list, optional condition and optional update
 * expression into child nodes, with no-op placeholders for the parts left out. Traversal and
 * validation handle the children in source order: inits, condition, update, then body. Emission
 * pushes a loop context onto the emitter's loop stack and pops it again before returning. Between
 * the push and the pop it lays out the inits, a start label, the condition test, the body, a
 * continue label, the update and a back jump.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.condition.Condition;
import apex.jorje.semantic.ast.condition.StandardCondition;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.LoopStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.ExpressionUtil;
import apex.jorje.semantic.ast.expression.TopLevel;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ForLoopStatement extends Statement {
  private final List<Statement> inits;
  private final Location loc;
  private final Condition condition;
  private final Expression control;
  private final Statement bodyStatement;
  private final LocalVariableScope locals;

  public ForLoopStatement(AstNode definingNode, Stmnt.ForLoop stmnt, ForControl.CStyleForControl forControl) {
    super(definingNode);
    this.loc = stmnt.loc;
    this.inits = ForLoopInitFactory.create(this, stmnt.loc, forControl.inits);
    // A loop written without a condition gets Condition.NOOP, and emit checks the false label it
    // returns for null before placing it.
    this.condition =
        forControl
            .condition
            .map(value -> (Condition) new StandardCondition(this, value))
            .orElse(Condition.NOOP);
    this.control =
        forControl
            .control
            .map(
                value -> {
                  Expression control = AstNodeFactory.create(this, value);
                  // An update such as i++ that may stand alone as a statement is flagged top
                  // level; emit reads this flag to decide whether a leftover value must be popped.
                  if (TopLevel.canBeTopLevel(value)) {
                    control.setTopLevel();
                  }
                  return control;
                })
            .orElse(Expression.NOOP);
    this.bodyStatement = BlockStatement.builder().setDefiningNode(this).setStmnt(stmnt.stmnt).build();

    this.locals = new LocalVariableScope();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The push and pop surround both visit and visitEnd, so visitors still see this loop as the
    // current scope when visitEnd runs.
    scope.push(this);
    if (visitor.visit(this, scope)) {
      for (Statement init : inits) {
        init.traverse(visitor, scope);
      }
      condition.traverse(visitor, scope);
      control.traverse(visitor, scope);
      bodyStatement.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
    scope.pop(this);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    scope.push(this);
    try {
      for (Statement init : inits) {
        init.validate(symbols, scope);
      }

      condition.validate(symbols, scope);
      control.validate(symbols, scope);
      bodyStatement.validate(symbols, scope);

      // Every part is validated first, so each child records its own errors; only then is the loop
      // marked invalid if any part failed.
      if (scope.getErrors().isInvalid(inits, condition, control, bodyStatement)) {
        scope.getErrors().markInvalid(this);
      }
    } finally {
      // Popping in finally keeps the validation scope stack balanced even if a child throws.
      scope.pop(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    LoopStack loopStack = emitter.getLoopStack();
    LoopStack.LoopContext loop = new LoopStack.LoopContext(emitter, this.bodyStatement.getLoc(), this.getLoc());
    loop.setTryStackSize();
    loopStack.push(loop);
    loop.emitIterationCounter();

    for (Statement init : inits) {
      init.emit(emitter);
    }

    // The start label comes after the inits, so they run once and each later pass begins by
    // testing the condition again.
    Label start = new Label();
    emitter.emit(start);

    // The condition's test is emitted here; its false label is placed after the back jump, so a
    // failed test leaves the loop.
    Label falseLabel = condition.getFalseLabel(emitter);

    loop.emitIterationCounterIncrement();

    bodyStatement.emit(emitter);

    loop.emitContinueLabel();

    // A literal update has no effect, so no code is emitted for it.
    if (!ExpressionUtil.isLiteralExpression(control)) {
      control.emit(emitter);

      // An expression that is not top level leaves its value on the operand stack, and POP drops
      // it so the stack is the same at every back jump; NOOP is excluded because it yields no
      // value.
      if (!control.isTopLevel() && control != Expression.NOOP) {
        emitter.emit(control.getLoc(), Opcodes.POP);
      }
    }

    emitter.emitJump(condition.getLoc(), Opcodes.GOTO, start);
    if (falseLabel != null) {
      emitter.emit(falseLabel);
    }

    // The popped context must be the one pushed above; the assertion catches nested loops that
    // leave the loop stack unbalanced.
    LoopStack.LoopContext sanity = loopStack.pop();
    assert loop == sanity;

    // This runs on the path that falls out of the loop through the false label.
    loop.emitZeroIterationCounter();
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  @SfdcCalled
  public Expression getControl() {
    return control;
  }

  public LocalVariableScope getLocals() {
    return locals;
  }
}
