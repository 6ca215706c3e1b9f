/*
 * Chooses the Comparison strategy for an operator from the operand's basic type. The generated
 * code jumps to a false label, so most cases build the strategy from the negated operator and its
 * unary opcode. Integer-like types use BooleanOps, long uses LCMP, and double uses DCMPG or DCMPL
 * or an object compare. Decimal, String, Date, DateTime and Time call a static compare method
 * whose Integer result is unboxed and tested. Id has its own strategy, and every other type falls
 * back to object equality or reference identity.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

final class Comparisons {
    private Comparisons() {
    }

    public static Comparison get(TypeInfo type, BooleanOp op) {

        // The jump targets falseLabel, so the opcode must fire when the original operator is
        // false; that is why the negated operator is used here.
        BooleanOp negateOp = op.negate();
        int unaryOpcode = BooleanOps.get().getUnaryOpcode(negateOp);

        switch (type.getBasicType()) {
            case BOOLEAN:
            case INTEGER:
                return BooleanOps.get().getIntegerComparison(negateOp);
            case LONG:
                return new Comparison.BinaryComparison(unaryOpcode, Opcodes.LCMP);
            case DOUBLE:
                return getDoubleComparison(negateOp, unaryOpcode);
            case DECIMAL:
                return new Comparison.StaticComparison(unaryOpcode, DecimalMethods.compareTo());
            case STRING:
                return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareStrings());
            case DATE:
                return new Comparison.StaticComparison(unaryOpcode, DateMethods.compareTo());
            case DATE_TIME:
                return new Comparison.StaticComparison(unaryOpcode, DateTimeMethods.compareTo());
            case TIME:
                return new Comparison.StaticComparison(unaryOpcode, TimeMethods.compareTo());
            case ID:
                return new Comparison.IdComparison(op, unaryOpcode);
            default:
                // Unlike the cases above, the object fallback receives the original operator and
                // its own opcode.
                return getObjectComparison(op, BooleanOps.get().getUnaryOpcode(op));
        }
    }

    private static Comparison getObjectComparison(BooleanOp op, int unaryOpcode) {
        switch (op) {
            case DOUBLE_EQUAL:
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
                return new Comparison.StaticComparison(unaryOpcode, SystemMethods.compareObjects());
            case TRIPLE_EQUAL:
                // IF_ACMPNE jumps to the false label when the two references differ, which is when
                // === is false.
                return new Comparison.ReferenceComparison(Opcodes.IF_ACMPNE);
            case NOT_TRIPLE_EQUAL:
                return new Comparison.ReferenceComparison(Opcodes.IF_ACMPEQ);
            default:
                // Ordering operators such as LESS_THAN have no object form and reach this throw.
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * The op here is already negated by get, so each case matches the negated form of the source
     * operator. The equality cases use fixed IFNE or IFEQ on the compareObjects result instead of
     * the unaryOpcode passed in.
     */
    private static Comparison getDoubleComparison(BooleanOp op, int unaryOpcode) {
        switch (op) {
            case DOUBLE_EQUAL:
                return new Comparison.StaticComparison(Opcodes.IFNE, SystemMethods.compareObjects());
            case NOT_EQUAL:
                return new Comparison.StaticComparison(Opcodes.IFEQ, SystemMethods.compareObjects());
            case GREATER_THAN:
                return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPG);
            case LESS_THAN_EQUAL:
                return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPL);
            case GREATER_THAN_EQUAL:
                return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPG);
            case LESS_THAN:
                return new Comparison.BinaryComparison(unaryOpcode, Opcodes.DCMPL);
        }

        // Any operator without a case above, including both triple-equality forms, ends here.
        throw new UnexpectedCodePathException();
    }
}
