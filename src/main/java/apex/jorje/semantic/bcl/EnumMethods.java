package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.symbol.type.InternalTypeInfos.ENUM;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import org.objectweb.asm.Opcodes;

import java.util.Arrays;

/**
 * java.lang.Enum, the base of every enum: its built-in methods and the calls the generated enum
 * members make.
 */
public final class EnumMethods {
    private EnumMethods() {}

    /**
     * Only name and ordinal are built in. ordinal is virtual so that each enum can override it.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> Arrays.asList(
            instance(type, "name", TypeInfos.STRING),
            // Each enum overrides it with a call to java.lang.Enum's.
            BuiltInTables.virtual(type, "ordinal", TypeInfos.INTEGER)));

    /** The private constructor of the enum: (name, ordinal) */
    public static AsmMethod constructor(TypeInfo enumType) {
        // Generated enum constructors take the constant's name and position, with the signature
        // (String, int) returning void.
        return AsmMethod.call(Opcodes.INVOKESPECIAL, enumType, "<init>", TypeInfos.VOID,
                TypeInfos.STRING, InternalTypeInfos.PRIMITIVE_INTEGER);
    }

    /** The super constructor java.lang.Enum(name, ordinal). */
    public static AsmMethod constructor() {
        return constructor(ENUM);
    }

    /** (enum class, name) -> the constant of enumType, typed as Enum */
    public static AsmMethod valueOf(TypeInfo enumType) {
        // Calls java.lang.Enum.valueOf, so the result is typed as Enum. The caller must cast it to
        // the enum type.
        return AsmMethod.call(Opcodes.INVOKESTATIC, ENUM, "valueOf", ENUM, InternalTypeInfos.CLASS, TypeInfos.STRING);
    }

    public static AsmMethod ordinal() {
        // An invokevirtual on java.lang.Enum that returns a primitive int.
        return AsmMethod.virtualCall(ENUM, "ordinal", InternalTypeInfos.PRIMITIVE_INTEGER);
    }
}
