package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.IdMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Label;

/**
 * Emits a comparison that jumps to falseLabel when the comparison does not hold. If it holds,
 * execution falls through.
 */
public interface Comparison {
    /**
     * Takes the expression itself, which isn't in the stack, and unboxes it if its
     * not a value-stack objects. Expects the stack to be prepared with the right
     * arguments for later calls to {@link Comparison#emitComparison(Location, Emitter, Label)}.
     */
    void emitUnbox(Emitter emitter, TypeInfo type);

    /**
     * Expects the last argument in the stack but still expects the stack to contain the other argument.
     * After the call, the stack should be in the state it was before the caller added the two arguments,
     * i.e. all intermediary computation stack variables should be removed.
     */
    void emitComparison(Location loc, Emitter emitter, Label falseLabel);

    final class UnaryComparison implements Comparison {
        private final int unaryOpcode;

        public UnaryComparison(int unaryOpcode) {
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class BinaryComparison implements Comparison {
        private final int unaryOpcode;
        private final int binaryOpcode;

        public BinaryComparison(int unaryOpcode, int binaryOpcode) {
            this.unaryOpcode = unaryOpcode;
            this.binaryOpcode = binaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {
            emitter.unbox(type);
        }

        @Override
        public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
            // The binary opcode, such as LCMP or a DCMP variant, reduces the two operands to an
            // int. The unary jump then tests that int.
            emitter.emit(loc, binaryOpcode);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class StaticComparison implements Comparison {
        private final int unaryOpcode;
        private final AsmMethod method;

        public StaticComparison(int unaryOpcode, AsmMethod method) {
            this.unaryOpcode = unaryOpcode;
            this.method = method;
        }

        /**
         * Operands are left as they are. The static method consumes both, and its result is
         * unboxed as an Integer before the jump.
         */
        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {

        }

        @Override
        public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
            emitter.emit(loc, method);
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class IdComparison implements Comparison {
        private final BooleanOp op;
        private final int unaryOpcode;

        public IdComparison(BooleanOp op, int unaryOpcode) {
            this.op = op;
            this.unaryOpcode = unaryOpcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {

        }

        @Override
        public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
            // A boxed Boolean is passed as the third argument to the Id compareTo: true for
            // inequality operators, false for equality.
            emitter.push(loc, !op.isEquality());
            emitter.box(TypeInfos.BOOLEAN);
            emitter.emit(loc, IdMethods.compareTo());
            emitter.unbox(TypeInfos.INTEGER);
            emitter.emitJump(loc, unaryOpcode, falseLabel);
        }
    }

    final class ReferenceComparison implements Comparison {
        private final int opcode;

        public ReferenceComparison(int opcode) {
            this.opcode = opcode;
        }

        @Override
        public void emitUnbox(Emitter emitter, TypeInfo type) {

        }

        @Override
        public void emitComparison(Location loc, Emitter emitter, Label falseLabel) {
            // This compares the two references directly. Nothing is unboxed and no method is
            // called.
            emitter.emitJump(loc, opcode, falseLabel);
        }
    }
}
