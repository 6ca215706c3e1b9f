package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Datetime: its built-in methods and comparison.
 */
public final class DateTimeMethods {
    private DateTimeMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        // A static call on Datetime's methods class, with both operands passed as arguments.
        return AsmMethod.staticCall(DATE_TIME, "compareTo", INTEGER, DATE_TIME, DATE_TIME);
    }

    /** (datetime, days) -> the datetime that many (possibly fractional) days later */
    public static AsmMethod addDays() {
        // A Decimal allows part of a day, e.g. 0.5 adds twelve hours.
        return AsmMethod.staticCall(DATE_TIME, "addDays", DATE_TIME, DATE_TIME, DECIMAL);
    }
}
