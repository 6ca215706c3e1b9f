package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Date: its built-in methods and comparison.
 */
public final class DateMethods {
    private DateMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        // A static call on Date's methods class, with both operands passed as arguments.
        return AsmMethod.staticCall(DATE, "compareTo", INTEGER, DATE, DATE);
    }

    /** (date, days) -> the date that many days later */
    public static AsmMethod addDays() {
        // The days are an Integer here, unlike the Decimal days that Datetime takes.
        return AsmMethod.staticCall(DATE, "addDays", DATE, DATE, INTEGER);
    }
}
