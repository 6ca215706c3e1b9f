package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Double: its built-in methods, boxing and unboxing.
 */
public final class DoubleMethods {
    private DoubleMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** Unboxes the DOUBLE on the stack. */
    public static AsmMethod doubleValue() {
        // The result is a primitive double, so no box is left on the stack.
        return AsmMethod.virtualCall(DOUBLE, "doubleValue", InternalTypeInfos.PRIMITIVE_DOUBLE);
    }

    /** Boxes the double on the stack. */
    public static AsmMethod valueOf() {
        // The opcode is given directly because it is a static call. virtualCall would pick
        // invokevirtual or invokeinterface.
        return AsmMethod.call(Opcodes.INVOKESTATIC, DOUBLE, "valueOf", DOUBLE, InternalTypeInfos.PRIMITIVE_DOUBLE);
    }
}
