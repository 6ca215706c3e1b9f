package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Long: its built-in methods, boxing and unboxing.
 */
public final class LongMethods {
    private LongMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** Unboxes the LONG on the stack. */
    public static AsmMethod longValue() {
        // A virtual call on the boxed LONG, so a null receiver throws NullPointerException.
        return AsmMethod.virtualCall(LONG, "longValue", InternalTypeInfos.PRIMITIVE_LONG);
    }

    /** Boxes the long on the stack. */
    public static AsmMethod valueOf() {
        // Static, so nothing is pushed for a receiver. It consumes the primitive long and leaves a
        // LONG.
        return AsmMethod.call(Opcodes.INVOKESTATIC, LONG, "valueOf", LONG, InternalTypeInfos.PRIMITIVE_LONG);
    }
}
