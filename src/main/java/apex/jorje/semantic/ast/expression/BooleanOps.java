/*
 * Singleton lookup from BooleanOp values to JVM conditional-jump opcodes. One table gives two-int
 * comparisons wrapped in UnaryComparison objects created once and shared; the other gives
 * single-operand tests against zero.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.expression.Comparison.UnaryComparison;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFGE;
import static org.objectweb.asm.Opcodes.IFGT;
import static org.objectweb.asm.Opcodes.IFLE;
import static org.objectweb.asm.Opcodes.IFLT;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.IF_ICMPEQ;
import static org.objectweb.asm.Opcodes.IF_ICMPGE;
import static org.objectweb.asm.Opcodes.IF_ICMPGT;
import static org.objectweb.asm.Opcodes.IF_ICMPLE;
import static org.objectweb.asm.Opcodes.IF_ICMPLT;
import static org.objectweb.asm.Opcodes.IF_ICMPNE;

public class BooleanOps {
    /**
     * Shared instance; the Comparison fields below are built once and the same objects are
     * returned to every caller.
     */
    private static final BooleanOps INSTANCE = new BooleanOps();

    private final UnaryComparison EQUAL = new UnaryComparison(IF_ICMPEQ);
    private final UnaryComparison NOT_EQUAL = new UnaryComparison(IF_ICMPNE);
    private final UnaryComparison LESS_THAN = new UnaryComparison(IF_ICMPLT);
    private final UnaryComparison GREATER_THAN = new UnaryComparison(IF_ICMPGT);
    private final UnaryComparison LESS_THAN_EQUAL = new UnaryComparison(IF_ICMPLE);
    private final UnaryComparison GREATER_THAN_EQUAL = new UnaryComparison(IF_ICMPGE);

    private BooleanOps() {

    }

    public static BooleanOps get() {
        return INSTANCE;
    }

    /**
     * Maps each non-exact comparison to its IF_ICMP jump, e.g. GREATER_THAN to IF_ICMPGT.
     * NOT_EQUAL and ALT_NOT_EQUAL share one object, and any other operator, such as the triple
     * forms, AND or OR, throws.
     */
    public Comparison getIntegerComparison(BooleanOp op) {
        switch (op) {
            case DOUBLE_EQUAL:
                return EQUAL;
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
                return NOT_EQUAL;
            case LESS_THAN:
                return LESS_THAN;
            case GREATER_THAN:
                return GREATER_THAN;
            case LESS_THAN_EQUAL:
                return LESS_THAN_EQUAL;
            case GREATER_THAN_EQUAL:
                return GREATER_THAN_EQUAL;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    /**
     * Returns the IF opcode that tests one int against zero, e.g. LESS_THAN to IFLT. Unlike
     * getIntegerComparison it accepts the triple forms, which share IFEQ and IFNE with the double
     * forms; any other operator throws.
     */
    public Integer getUnaryOpcode(BooleanOp op) {
        switch (op) {
            case DOUBLE_EQUAL:
            case TRIPLE_EQUAL:
                return IFEQ;
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
            case NOT_TRIPLE_EQUAL:
                return IFNE;
            case LESS_THAN:
                return IFLT;
            case GREATER_THAN:
                return IFGT;
            case LESS_THAN_EQUAL:
                return IFLE;
            case GREATER_THAN_EQUAL:
                return IFGE;
            default:
                throw new UnexpectedCodePathException();
        }
    }
}
