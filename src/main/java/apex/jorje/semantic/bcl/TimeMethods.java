package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Time: its built-in methods and comparison.
 */
public final class TimeMethods {
    private TimeMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        // Static, so both operands are passed and neither is a receiver.
        return AsmMethod.staticCall(TIME, "compareTo", INTEGER, TIME, TIME);
    }

    /** (time, milliseconds) -> the time that many milliseconds later */
    public static AsmMethod addMilliseconds() {
        return AsmMethod.staticCall(TIME, "addMilliseconds", TIME, TIME, INTEGER);
    }
}
