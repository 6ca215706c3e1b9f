package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import org.objectweb.asm.Opcodes;

/**
 * Boolean: its built-in methods, boxing and unboxing.
 */
public final class BooleanMethods {
    private BooleanMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();

    /** Unboxes the BOOLEAN on the stack. */
    public static AsmMethod booleanValue() {
        // The result is a primitive boolean, so no box is left on the stack.
        return AsmMethod.virtualCall(BOOLEAN, "booleanValue", InternalTypeInfos.PRIMITIVE_BOOLEAN);
    }

    /** Boxes the boolean on the stack. */
    public static AsmMethod valueOf() {
        // The opcode is given directly because it is a static call. virtualCall would pick
        // invokevirtual or invokeinterface.
        return AsmMethod.call(Opcodes.INVOKESTATIC, BOOLEAN, "valueOf", BOOLEAN, InternalTypeInfos.PRIMITIVE_BOOLEAN);
    }
}
