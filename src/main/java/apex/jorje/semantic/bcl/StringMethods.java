package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.bcl.BuiltInTables.statik;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;
import java.util.Collections;

/**
 * String: its built-in methods and the calls of string concatenation.
 */
public final class StringMethods {
    private StringMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar(type -> Arrays.asList(
            statik(type, "valueOf", STRING, OBJECT),
            instance(type, "length", INTEGER),
            instance(type, "indexOf", INTEGER, STRING),
            instance(type, "substring", STRING, INTEGER),
            instance(type, "substring", STRING, INTEGER, INTEGER)));

    /** Concatenates the given number of strings on the stack. */
    public static AsmMethod append(int count) {
        // One String parameter per operand: append(3) gives (String, String, String) -> String.
        // Zero gives no parameters, and a negative count makes nCopies throw
        // IllegalArgumentException.
        return AsmMethod.staticCall(STRING, "append", STRING, Collections.nCopies(count, STRING).toArray(new TypeInfo[0]));
    }

    /** Concatenates the strings of the list on the stack. */
    public static AsmMethod join() {
        return AsmMethod.staticCall(STRING, "join", STRING, LIST);
    }

    /** The string form of the value on the stack. */
    public static AsmMethod valueOf() {
        // Same name and signature as the valueOf listed in METHODS.
        return AsmMethod.staticCall(STRING, "valueOf", STRING, OBJECT);
    }
}
