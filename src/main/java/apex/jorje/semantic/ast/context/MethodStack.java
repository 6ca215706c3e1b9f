package apex.jorje.semantic.ast.context;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.commons.GeneratorAdapter;

/**
 * The methods being written, innermost on top (a proxy or bridge may be written while another
 * method is open).
 */
public class MethodStack {
    private final Deque<MethodContext> stack = new ArrayDeque<>();

    public void push(MethodContext context) {
        // Push before emitting the body, so peek sees the innermost method.
        stack.push(context);
    }

    public void pop() {
        stack.pop();
    }

    public MethodContext peek() {
        return stack.peek();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /**
     * One method being written: its generator, its local slots and a box or unbox not yet written
     * (see {@link Emitter#box(TypeInfo)}).
     */
    public static class MethodContext {
        private final MethodInfo methodInfo;
        private final GeneratorAdapter generatorAdapter;
        private final LocalVariables localVariables = new LocalVariables();
        private TypeInfo pendingBox;
        private TypeInfo pendingUnbox;

        public MethodContext(MethodInfo methodInfo, GeneratorAdapter generatorAdapter) {
            this.methodInfo = methodInfo;
            this.generatorAdapter = generatorAdapter;
        }

        public MethodInfo getMethodInfo() {
            return methodInfo;
        }

        public GeneratorAdapter getGeneratorAdapter() {
            return generatorAdapter;
        }

        public LocalVariables getLocalVariables() {
            return localVariables;
        }

        public TypeInfo getPendingBox() {
            return pendingBox;
        }

        public void setPendingBox(TypeInfo pendingBox) {
            this.pendingBox = pendingBox;
        }

        public TypeInfo getPendingUnbox() {
            return pendingUnbox;
        }

        public void setPendingUnbox(TypeInfo pendingUnbox) {
            this.pendingUnbox = pendingUnbox;
        }

        /**
         * Lines of generated methods are not the user's code, so they do not count as covered.
         */
        public boolean shouldSuppressCodeLocations() {
            // Generated members are not user-defined, so their lines are left out.
            return !methodInfo.getGenerated().isUserDefined;
        }
    }

    /**
     * The local slots of one method. Every value is a reference or an int, so each takes one slot.
     * A cleared slot is reused by {@link #get()} until {@link #clean()}, never by {@link #add()}, so
     * that a finally subroutine's slots never overwrite a value saved across its call (a returned
     * value).
     */
    public static class LocalVariables {
        private final BitSet used = new BitSet();
        private final BitSet cleared = new BitSet();

        /**
         * A slot no live value uses.
         */
        public int add() {
            // Cleared slots keep their used bit, so this never returns one of them.
            int slot = used.nextClearBit(0);
            used.set(slot);
            return slot;
        }

        /**
         * A slot for a short-lived value, preferring one just cleared.
         */
        public int get() {
            // Takes the lowest cleared slot. Its used bit was never dropped, so it needs no
            // re-marking.
            int slot = cleared.nextSetBit(0);
            if (slot < 0) {
                return add();
            }
            cleared.clear(slot);
            return slot;
        }

        public void clear(int slot) {
            // For example, add() gives 0 and 1, clear(0) follows, get() returns 0, and add() then
            // returns 2.
            cleared.set(slot);
        }

        /**
         * Forgets the cleared slots, so that none is handed out again.
         */
        public void clean() {
            // The forgotten slots stay marked used, so for the rest of the method neither add()
            // nor get() returns them.
            cleared.clear();
        }
    }
}
