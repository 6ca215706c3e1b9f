package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LIST;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Calls of the runtime's System helpers, all static.
 */
public final class SystemMethods {
    private SystemMethods() {}

    /**
     * Every helper is static on SYSTEM, so nothing is pushed for a receiver.
     */
    private static AsmMethod call(String function, TypeInfo returnType, TypeInfo... parameters) {
        return AsmMethod.staticCall(InternalTypeInfos.SYSTEM, function, returnType, parameters);
    }

    /** (line id) */
    public static AsmMethod statementExecuted() {
        return call("statementExecuted", VOID, INTEGER);
    }

    /** (file name, line) */
    public static AsmMethod additionalCodeLocationCovered() {
        return call("additionalCodeLocationCovered", VOID, STRING, INTEGER);
    }

    /** Throws if the given current value of a final variable is already set. */
    public static AsmMethod checkFinal() {
        return call("checkFinal", VOID, OBJECT);
    }

    /** (namespace, label name) -> label text */
    public static AsmMethod getExternalLabel() {
        return call("getExternalLabel", STRING, STRING, STRING);
    }

    /** (is test method) */
    public static AsmMethod ensureTestContext() {
        return call("ensureTestContext", VOID, BOOLEAN);
    }

    public static AsmMethod setupTestLimits() {
        return call("setupTestLimits", VOID);
    }

    /** (sharing mode) -> previous mode, handed back to popSystemModeInherit */
    public static AsmMethod pushSystemModeInherit() {
        return call("pushSystemModeInherit", OBJECT, STRING);
    }

    /**
     * (the value pushSystemModeInherit returned). Each push is paired with one pop that receives
     * its result.
     */
    public static AsmMethod popSystemModeInherit() {
        return call("popSystemModeInherit", VOID, OBJECT);
    }

    /** (descriptor, profiling kind) */
    public static AsmMethod setProfilingInfo() {
        return call("setProfilingInfo", VOID, STRING, STRING);
    }

    /**
     * These helpers are declared VOID, so to the verifier the code after each call still runs and
     * must stay valid.
     */
    public static AsmMethod throwNPE() {
        return call("throwNPE", VOID);
    }

    /**
     * Takes no arguments, so the index itself is never passed.
     */
    public static AsmMethod throwListIndexNull() {
        return call("throwListIndexNull", VOID);
    }

    public static AsmMethod throwCauseAlreadySet() {
        return call("throwCauseAlreadySet", VOID);
    }

    /** (value, target bytecode name) -> the value as that type */
    public static AsmMethod convert() {
        return call("convert", OBJECT, OBJECT, STRING);
    }

    /** (left, right) -> negative, zero or positive */
    public static AsmMethod compareObjects() {
        return call("compareObjects", INTEGER, OBJECT, OBJECT);
    }

    /**
     * Same contract as compareObjects, for two strings.
     */
    public static AsmMethod compareStrings() {
        return call("compareStrings", INTEGER, STRING, STRING);
    }

    /** equals of a receiver typed Object: (receiver, other) */
    public static AsmMethod equalsMethod() {
        return call("equals", BOOLEAN, OBJECT, OBJECT);
    }

    /**
     * hashCode of a receiver typed Object: (receiver) -> INTEGER
     */
    public static AsmMethod hashCodeMethod() {
        return call("hashCode", INTEGER, OBJECT);
    }

    /** (class, method, limits, delay, argument values, argument type names) */
    public static AsmMethod scheduleFuture() {
        return call("scheduleFuture", VOID, STRING, STRING, STRING, INTEGER, LIST, LIST);
    }

    public static AsmMethod stringInstanceOfId() {
        return call("stringInstanceOfId", BOOLEAN, STRING);
    }

    /** (value, type bytecode name) */
    public static AsmMethod instanceOf() {
        return call("instanceOf", BOOLEAN, OBJECT, STRING);
    }

    /**
     * Paired with popTransparentFrame. Neither one takes or returns anything.
     */
    public static AsmMethod pushTransparentFrame() {
        return call("pushTransparentFrame", VOID);
    }

    public static AsmMethod popTransparentFrame() {
        return call("popTransparentFrame", VOID);
    }

    /**
     * The thrown value is typed Object.
     */
    public static AsmMethod isCatchableException() {
        return call("isCatchableException", BOOLEAN, OBJECT);
    }

    /** (user) -> state handed back to runAsUserCleanup */
    public static AsmMethod runAsUserSetup() {
        return call("runAsUserSetup", OBJECT, SOBJECT);
    }

    /**
     * (the state runAsUserSetup returned)
     */
    public static AsmMethod runAsUserCleanup() {
        return call("runAsUserCleanup", VOID, OBJECT);
    }

    /** (version) -> state handed back to runAsVersionCleanup */
    public static AsmMethod runAsVersionSetup() {
        return call("runAsVersionSetup", OBJECT, OBJECT);
    }

    /**
     * (the state runAsVersionSetup returned)
     */
    public static AsmMethod runAsVersionCleanup() {
        return call("runAsVersionCleanup", VOID, OBJECT);
    }

    /** (row, loop variable bytecode name) */
    public static AsmMethod validateVariableTypeForSelectLoop() {
        return call("validateVariableTypeForSelectLoop", VOID, OBJECT, STRING);
    }

    /** (query locator) */
    public static AsmMethod removeKeepAliveCursor() {
        return call("removeKeepAliveCursor", VOID, OBJECT);
    }

    /**
     * Returns Object whatever type goes in.
     */
    public static AsmMethod cloneObject() {
        return call("cloneObject", OBJECT, OBJECT);
    }

    /** (type bytecode name) -> its System.Type */
    public static AsmMethod getTypeToken() {
        return call("getTypeToken", InternalTypeInfos.SYSTEM_TYPE, STRING);
    }
}
