/*
 * Builds JVM bytecode for nested try/catch/finally regions, with each finally body emitted as a
 * JSR/RET subroutine. A caller pushes one context per try statement. It brackets the try block and
 * each catch block with startTryBlock or startCatchBlock and then endBlock. It then calls pop,
 * which emits the finally subroutine and an exception handler covering every block recorded while
 * that context was on top. The emitFinallyJumps methods let an early exit such as a return or
 * break run the pending finally bodies first.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.common.iterable.MoreIterables;

import com.google.common.collect.Queues;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class TryCatchFinallyStack {

    private final Emitter emitter;

    private final Deque<TryCatchFinallyContext> stack;

    public TryCatchFinallyStack(Emitter emitter) {
        this.emitter = emitter;

        this.stack = Queues.newArrayDeque();
    }

    /**
     * Emits one JSR for each context that has a finally, walking from the innermost context
     * outward, so enclosing finally bodies run in nesting order.
     */
    public void emitFinallyJumps() {
        stack.stream()
                .filter(tryCatchFinally -> tryCatchFinally.hasFinally)
                .forEach(tryCatchFinally ->
                        emitter.emitJump(Locations.NONE, Opcodes.JSR, tryCatchFinally.finallyBlock.start));
    }

    public TryCatchFinallyContext push(Emit finallyEmit) {
        TryCatchFinallyContext tryCatchFinally = new TryCatchFinallyContext(finallyEmit);

        stack.push(tryCatchFinally);

        return tryCatchFinally;
    }

    /**
     * Like the overload above, but only for the contexts pushed after the stack held tryStackSize
     * entries.
     */
    public void emitFinallyJumps(int tryStackSize) {
        // For example, with three contexts and tryStackSize 1, the innermost two (i = 3 and i = 2)
        // get jumps and the loop stops at i = 1.
        int i = stack.size();

        for (TryCatchFinallyContext tryCatchFinally : stack) {
            // If we're looking at an older block, stop looking.
            // This is true when the return or break is in a try-catch
            // and we don't want to emit that finally block as well
            if (i <= tryStackSize) {
                break;
            }

            if (tryCatchFinally.hasFinally) {
                emitter.emitJump(Locations.NONE, Opcodes.JSR, tryCatchFinally.finallyBlock.start);
            }

            i--;
        }
    }

    /**
     * Needs a context already pushed by push; the try block reuses that context's own tryBlock
     * labels, while each catch block gets fresh labels.
     */
    public void startTryBlock() {
        TryCatchFinallyContext context = stack.peek();

        startBlock(context.tryBlock);
    }

    public void startCatchBlock() {
        startBlock(new Block());
    }

    private void startBlock(Block block) {
        TryCatchFinallyContext tryCatchFinally = stack.peek();

        // Blocks do not nest within one context, so endBlock must close the previous block before
        // another one starts.
        assert tryCatchFinally.currentBlocks.isEmpty();

        tryCatchFinally.currentBlocks.push(block);

        emitter.emit(block.start);
    }

    public Block endBlock() {
        TryCatchFinallyContext context = stack.peek();

        Block block = context.currentBlocks.pop();

        assert context.currentBlocks.isEmpty();

        emitter.emit(block.end);

        // Each block closed under a finally is recorded for the handler range in pop, and on
        // normal fall-through it jumps into the finally subroutine.
        if (context.hasFinally) {
            context.finallyBlocks.add(block);

            emitter.emitJump(Locations.NONE, Opcodes.JSR, context.finallyBlock.start);
        }

        return block;
    }

    public void pop(Emit exceptionEmit) {
        TryCatchFinallyContext context = stack.pop();
        MethodStack.MethodContext method = emitter.getMethodStack().peek();

        // Without a finally there is no subroutine or handler to emit, so the context is simply
        // dropped.
        if (!context.hasFinally) {
            return;
        }

        // Normal flow jumps over the subroutine body. JSR pushes a return address, which the
        // subroutine stores in returnIndex and which RET uses to jump back.
        emitter.emitJump(Locations.NONE, Opcodes.GOTO, context.finallyBlock.end);
        emitter.emit(context.finallyBlock.start);
        method.getLocalVariables().clean();
        int returnIndex = method.getLocalVariables().add();
        int exceptionIndex = method.getLocalVariables().add();
        emitter.emitVar(Locations.NONE, Opcodes.ASTORE, returnIndex);
        context.finallyEmit.emit(emitter);
        emitter.emitVar(Locations.NONE, Opcodes.RET, returnIndex);

        // This is the exception path: the value on the stack after exceptionEmit is saved, the
        // finally subroutine runs, and the same value is then rethrown.
        Label handlerStart = new Label();
        emitter.emit(handlerStart);
        exceptionEmit.emit(emitter);
        emitter.emitVar(Locations.NONE, Opcodes.ASTORE, exceptionIndex);
        emitter.emitJump(Locations.NONE, Opcodes.JSR, context.finallyBlock.start);
        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, exceptionIndex);
        emitter.emit(Locations.NONE, Opcodes.ATHROW);

        // Each recorded try or catch block range is tied to handlerStart, so an exception thrown
        // inside it reaches the path above.
        for (Block block : context.finallyBlocks) {
            emitter.emitFinallyBlock(block.start, block.end, handlerStart);
        }

        emitter.emit(context.finallyBlock.end);
        emitter.emit(Locations.NONE, Opcodes.NOP);

        // The two slots are freed only after the whole construct is emitted, so later code can
        // reuse them.
        method.getLocalVariables().clear(returnIndex);
        method.getLocalVariables().clear(exceptionIndex);
    }

    public int size() {
        return stack.size();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public TryCatchFinallyContext peek() {
        return stack.peek();
    }

    public boolean hasFinally() {
        return MoreIterables.ensureAny(stack, input -> input.hasFinally);
    }

    public static class Block {

        public final Label start;
        public final Label end;

        public Block() {
            this.start = new Label();
            this.end = new Label();
        }
    }

    public static class TryCatchFinallyContext {

        private final boolean hasFinally;
        private final List<Block> finallyBlocks;
        private final Deque<Block> currentBlocks;

        public final Label exit;
        public final Label tryStartForCatch;

        public final Block tryBlock;
        private final Block finallyBlock;

        private final Emit finallyEmit;

        public TryCatchFinallyContext(Emit finallyEmit) {
            this.finallyEmit = finallyEmit;
            // A finally exists exactly when the given emit is not Emit.NOOP.
            this.hasFinally = finallyEmit != Emit.NOOP;
            this.finallyBlocks = new ArrayList<>();
            this.currentBlocks = Queues.newArrayDeque();

            this.exit = new Label();
            this.tryStartForCatch = new Label();

            this.tryBlock = new Block();
            this.finallyBlock = new Block();
        }
    }

}
