/*
 * Tracks enclosing loops during emission so that break and continue jump to the right labels. Each
 * LoopContext owns a break and a continue label and records how many try/finally frames were open
 * when the loop started. A break or continue therefore first emits the finally jumps for frames
 * opened inside the loop. pop places the break label, so it must follow the loop's code. A context
 * can also keep an int counter in a local slot and emit a coverage statement when the loop body
 * ran zero times.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;

import com.google.common.collect.Queues;

import java.util.Deque;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class LoopStack {
  private final Emitter emitter;
  private final Deque<LoopContext> stack;

  public LoopStack(Emitter emitter) {
    this.emitter = emitter;
    this.stack = Queues.newArrayDeque();
  }

  public void emitBreak(Location breakLoc) {
    LoopContext loop = peek();
    emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
    emitter.emitJump(breakLoc, Opcodes.GOTO, loop.breakLabel);
  }

  public void emitContinue(Location continueLoc) {
    LoopContext loop = peek();
    emitter.getTryCatchFinallyStack().emitFinallyJumps(loop.tryStackSize);
    emitter.emitJump(continueLoc, Opcodes.GOTO, loop.continueLabel);
  }

  public void push(LoopContext loop) {
    stack.push(loop);
  }

  public LoopContext pop() {
    LoopContext loop = stack.pop();
    // Popping places the break label at the current position, so the label lands right after the
    // loop's emitted code.
    emitter.emit(loop.breakLabel);
    return loop;
  }

  private LoopContext peek() {
    return stack.peek();
  }

  public boolean isEmpty() {
    return stack.isEmpty();
  }

  public static class LoopContext {
    private final Emitter emitter;

    private final Location locIncrement;
    private final Location locStatementExecuted;

    private final Label breakLabel;
    private final Label continueLabel;

    /**
     * Stays 0 unless setTryStackSize is called.
     */
    private int tryStackSize;

    /**
     * -1 means no slot is allocated yet; emitIterationCounter sets it and emitZeroIterationCounter
     * releases the slot.
     */
    private int iterationCounterPosition;

    public LoopContext(Emitter emitter, Location locIncrement, Location locStatementExecuted) {
      this.emitter = emitter;
      this.locIncrement = locIncrement;
      this.locStatementExecuted = locStatementExecuted;
      this.breakLabel = new Label();
      this.continueLabel = new Label();
      this.iterationCounterPosition = -1;
    }

    public void setTryStackSize() {
      tryStackSize = emitter.getTryCatchFinallyStack().size();
    }

    public void emitContinueLabel() {
      emitter.emit(continueLabel);
    }

    /**
     * Expected order: call emitIterationCounter before the loop, emitIterationCounterIncrement in
     * the body, then this after the loop. IFNE skips the coverage call whenever the counter is
     * non-zero, and the local slot is then released.
     */
    public void emitZeroIterationCounter() {
      assert iterationCounterPosition >= 0 : "Can't check zero iterations if it hasn't been initialized.";

      emitter.emitVar(Locations.NONE, Opcodes.ILOAD, iterationCounterPosition);
      Label label = new Label();
      emitter.emitJump(Locations.NONE, Opcodes.IFNE, label);

      // Only reached when the loop body ran zero times
      emitter.emitStatementExecuted(locStatementExecuted, true, false);

      emitter.emit(label);

      emitter.getMethodStack().peek().getLocalVariables().clear(iterationCounterPosition);
    }

    public void emitIterationCounter() {
      // Takes a free local slot from the current method and stores 0 in it.
      iterationCounterPosition = emitter.getMethodStack().peek().getLocalVariables().get();

      emitter.push(Locations.NONE, 0);
      emitter.emitVar(Locations.NONE, Opcodes.ISTORE, iterationCounterPosition);
    }

    public void emitIterationCounterIncrement() {
      assert iterationCounterPosition >= 0 : "Can't increment the iteration counter if it hasn't been initialized.";

      // IINC adds 1 to the local variable directly, without using the operand stack.
      emitter.emitIinc(locIncrement, iterationCounterPosition, 1);
    }
  }
}
