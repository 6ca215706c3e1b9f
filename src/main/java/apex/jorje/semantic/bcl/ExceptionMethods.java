package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.constructor;
import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.symbol.type.TypeInfos.EXCEPTION;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Exception: the built-in methods of every built-in exception type.
 */
public final class ExceptionMethods {
    private ExceptionMethods() {}

    /** A new table for each exception type, whose constructors are its own. */
    public static Initializer<MethodTable, TypeInfo> methods() {
        // The four constructors take nothing, a message, a cause, or a message and a cause.
        return BuiltInTables.table(type -> Arrays.asList(
                constructor(type),
                constructor(type, STRING),
                constructor(type, EXCEPTION),
                constructor(type, STRING, EXCEPTION),
                instance(type, "getMessage", STRING),
                // Each exception type overrides it with its own name.
                BuiltInTables.virtual(type, "getTypeName", STRING)));
    }

    public static AsmMethod getMessage() {
        // Declared on EXCEPTION, so one call serves every exception type.
        return AsmMethod.virtualCall(EXCEPTION, "getMessage", STRING);
    }
}
