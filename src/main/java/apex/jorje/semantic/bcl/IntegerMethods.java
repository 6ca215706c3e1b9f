/*
 * Integer's built-in table, plus the calls that move integers between boxed and primitive form on
 * the operand stack.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.statik;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Integer: its built-in methods, boxing and unboxing.
 */
public final class IntegerMethods {
    private IntegerMethods() {}

    /**
     * Besides the two addError overloads that scalar appends, Integer gets a static
     * valueOf(String); a duplicate signature here would fail addNoDuplicatesAllowed.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar(type -> List.of(
            statik(type, "valueOf", INTEGER, STRING)));

    /** Unboxes the INTEGER on the stack. */
    public static AsmMethod intValue() {
        return AsmMethod.virtualCall(INTEGER, "intValue", InternalTypeInfos.PRIMITIVE_INTEGER);
    }

    /** Boxes the int on the stack. */
    public static AsmMethod valueOf() {
        // Unlike the table's valueOf(String), this takes the primitive int; it undoes intValue.
        return AsmMethod.call(Opcodes.INVOKESTATIC, INTEGER, "valueOf", INTEGER, InternalTypeInfos.PRIMITIVE_INTEGER);
    }
}
