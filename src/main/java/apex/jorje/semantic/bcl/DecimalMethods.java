package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Decimal: its built-in methods, comparison and literals.
 */
public final class DecimalMethods {
    private DecimalMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        // Decimals are objects, so comparison and arithmetic are static calls rather than JVM
        // instructions.
        return AsmMethod.staticCall(DECIMAL, "compareTo", INTEGER, DECIMAL, DECIMAL);
    }

    /** (literal text) -> the Decimal */
    public static AsmMethod valueOfBytecode() {
        // Takes the literal as text, e.g. "1.10", rather than as a double.
        return AsmMethod.staticCall(DECIMAL, "valueOf", DECIMAL, STRING);
    }

    /** (left, right) -> left + right */
    public static AsmMethod add() {
        return AsmMethod.staticCall(DECIMAL, "add", DECIMAL, DECIMAL, DECIMAL);
    }

    /** (left, right) -> left - right */
    public static AsmMethod subtract() {
        return AsmMethod.staticCall(DECIMAL, "subtract", DECIMAL, DECIMAL, DECIMAL);
    }

    /** (left, right) -> left * right */
    public static AsmMethod multiply() {
        return AsmMethod.staticCall(DECIMAL, "multiply", DECIMAL, DECIMAL, DECIMAL);
    }

    /** (left, right) -> left / right */
    public static AsmMethod divide() {
        // Both operands come from the stack in order, so the divisor is the value pushed last.
        return AsmMethod.staticCall(DECIMAL, "divide", DECIMAL, DECIMAL, DECIMAL);
    }

    /** (value) -> -value */
    public static AsmMethod negate() {
        // A unary operation, so it takes a single parameter.
        return AsmMethod.staticCall(DECIMAL, "negate", DECIMAL, DECIMAL);
    }
}
