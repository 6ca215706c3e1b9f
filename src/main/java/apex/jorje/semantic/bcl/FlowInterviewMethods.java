/*
 * Flow interview types get an empty built-in method table.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Flow.Interview, the base of every flow interview type.
 */
public final class FlowInterviewMethods {
    private FlowInterviewMethods() {}

    /**
     * Each call makes a new memoized initializer, so a type calling this gets its own table.
     */
    public static Initializer<MethodTable, TypeInfo> methods() {
        return BuiltInTables.table(type -> List.of());
    }
}
