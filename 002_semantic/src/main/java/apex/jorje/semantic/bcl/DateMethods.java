package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.bcl.BuiltInTables.statik;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Date: its built-in methods and comparison.
 */
public final class DateMethods {
    private DateMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar(type -> Arrays.asList(
            statik(type, "today", DATE),
            statik(type, "newInstance", DATE, INTEGER, INTEGER, INTEGER),
            statik(type, "valueOf", DATE, STRING),
            instance(type, "year", INTEGER),
            instance(type, "month", INTEGER),
            instance(type, "day", INTEGER),
            instance(type, "addDays", DATE, INTEGER),
            instance(type, "daysBetween", INTEGER, DATE),
            instance(type, "format", STRING)));

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareTo() {
        return AsmMethod.staticCall(DATE, "compareTo", INTEGER, DATE, DATE);
    }

    /** (date, days) -> the date that many days later */
    public static AsmMethod addDays() {
        return AsmMethod.staticCall(DATE, "addDays", DATE, DATE, INTEGER);
    }
}
