package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.bcl.BuiltInTables.statik;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Datetime: its built-in methods and comparison.
 */
public final class DateTimeMethods {
    private DateTimeMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar(type -> Arrays.asList(
            statik(type, "now", DATE_TIME),
            statik(type, "newInstance", DATE_TIME, LONG),
            statik(type, "valueOf", DATE_TIME, STRING),
            instance(type, "date", DATE),
            instance(type, "time", TIME),
            instance(type, "getTime", LONG),
            instance(type, "addDays", DATE_TIME, INTEGER),
            instance(type, "addHours", DATE_TIME, INTEGER),
            instance(type, "format", STRING)));

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        return AsmMethod.staticCall(DATE_TIME, "compareTo", INTEGER, DATE_TIME, DATE_TIME);
    }

    /** (datetime, days) -> the datetime that many (possibly fractional) days later */
    public static AsmMethod addDays() {
        return AsmMethod.staticCall(DATE_TIME, "addDays", DATE_TIME, DATE_TIME, DECIMAL);
    }
}
