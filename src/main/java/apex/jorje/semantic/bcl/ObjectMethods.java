/*
 * Object's built-in table holds a constructor, equals and hashCode, and two memoized suppliers
 * look those two methods back up by signature. The bridge calls invoke a type's language-level
 * equals or hashCode under a given name. javaEquals and javaHashCode call Java's own versions,
 * which return primitives instead of the boxed BOOLEAN and INTEGER.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import org.objectweb.asm.Opcodes;

import java.util.Arrays;

/**
 * Object: its built-in methods, constructor calls of any type and the bridges between the
 * language's equals/hashCode and Java's.
 */
public final class ObjectMethods {
    private ObjectMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> Arrays.asList(
            BuiltInTables.constructor(type),
            instance(type, "equals", TypeInfos.BOOLEAN, TypeInfos.OBJECT),
            instance(type, "hashCode", TypeInfos.INTEGER)));

    /**
     * Memoized so the lookup waits until first use, when OBJECT's table can be built; the
     * signature must match the table entry above exactly (equals, BOOLEAN, one OBJECT) or the
     * lookup won't find it.
     */
    public static final Supplier<MethodInfo> EQUALS_METHOD = Suppliers.memoize(() -> TypeInfos.OBJECT.methods()
            .get(SignatureFactory.create("equals", TypeInfos.BOOLEAN, TypeInfos.OBJECT)));

    /**
     * Same lookup for hashCode: returns INTEGER and takes no parameters.
     */
    public static final Supplier<MethodInfo> HASH_CODE_METHOD = Suppliers.memoize(() -> TypeInfos.OBJECT.methods()
            .get(SignatureFactory.create("hashCode", TypeInfos.INTEGER)));

    /** The constructor of the type taking the given parameters, on a new or this instance. */
    public static AsmMethod constructor(TypeInfo type, TypeInfo... parameters) {
        // One invokespecial serves both a new instance and this; no parameters gives the
        // no-argument constructor.
        return AsmMethod.call(Opcodes.INVOKESPECIAL, type, "<init>", TypeInfos.VOID, parameters);
    }

    /** The language's equals of the type, called from Java's equals: (this, other) */
    public static AsmMethod equalsBridge(TypeInfo type, String name) {
        // The method name comes from the caller, so the bridge calls whatever name it is given.
        return AsmMethod.virtualCall(type, name, TypeInfos.BOOLEAN, TypeInfos.OBJECT);
    }

    public static AsmMethod hashCodeBridge(TypeInfo type, String name) {
        // Returns the boxed INTEGER, unlike javaHashCode's primitive int.
        return AsmMethod.virtualCall(type, name, TypeInfos.INTEGER);
    }

    public static AsmMethod javaEquals() {
        // Java's Object.equals returns a primitive boolean, so this differs from the language's
        // equals only in return type.
        return AsmMethod.virtualCall(TypeInfos.OBJECT, "equals", InternalTypeInfos.PRIMITIVE_BOOLEAN, TypeInfos.OBJECT);
    }

    public static AsmMethod javaHashCode() {
        return AsmMethod.virtualCall(TypeInfos.OBJECT, "hashCode", InternalTypeInfos.PRIMITIVE_INTEGER);
    }
}
