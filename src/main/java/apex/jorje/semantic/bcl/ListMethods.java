package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.constructor;
import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.bcl.BuiltInTables.method;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.bcl.validators.MultiElement;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * List: its built-in methods and the list calls of generated code. The element travels as
 * Object.
 */
public final class ListMethods {
    private ListMethods() {}

    /**
     * The second add takes an index before the element. addAll is declared with an Object
     * parameter, and its argument is then checked by MultiElement.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> Arrays.asList(
            constructor(type),
            instance(type, "size", INTEGER),
            instance(type, "add", VOID, T),
            instance(type, "add", VOID, INTEGER, T),
            method(type, "addAll", VOID, OBJECT).setValidators(MultiElement.get()).build(),
            instance(type, "get", T, INTEGER),
            instance(type, "remove", T, INTEGER),
            instance(type, "contains", BOOLEAN, T)));

    /** (list, index) -> element */
    public static AsmMethod getBytecode() {
        // Bound to LIST itself rather than to a given list type, unlike add and addAll.
        return AsmMethod.virtualCall(LIST, "get", OBJECT, INTEGER);
    }

    /** (list, index, element) */
    public static AsmMethod setBytecode() {
        return AsmMethod.virtualCall(LIST, "set", VOID, INTEGER, OBJECT);
    }

    /** (list, element type bytecode name) -> the first row, null when empty */
    public static AsmMethod getFirstSObjectBytecode() {
        // Returns SOBJECT whatever concrete type the string names.
        return AsmMethod.virtualCall(LIST, "getFirstSObject", SOBJECT, STRING);
    }

    /** (list, element) */
    public static AsmMethod addNoReturn(TypeInfo listType) {
        return AsmMethod.virtualCall(listType, "add", VOID, OBJECT);
    }

    /** (list, set): adds every element of the set. */
    public static AsmMethod addAll(TypeInfo listType) {
        return AsmMethod.virtualCall(listType, "addAll", VOID, SET);
    }

    /** Makes the list on the stack read-only. */
    public static AsmMethod readonly(TypeInfo listType) {
        return AsmMethod.virtualCall(listType, "readonly", VOID);
    }

    /** Owned by the unreified list type: the value on the stack is typed as that. */
    public static AsmMethod iterator(TypeInfo listType, TypeInfo iteratorType) {
        // Unlike chunkIterator, which keeps listType exactly as given.
        return AsmMethod.virtualCall(GenericTypeInfoUtil.getRootType(listType), "iterator", iteratorType);
    }

    /** (list, is aggregate query) -> an iterator over chunks of rows */
    public static AsmMethod chunkIterator(TypeInfo listType, TypeInfo iteratorType) {
        // The boolean is pushed after the list.
        return AsmMethod.virtualCall(listType, "chunkIterator", iteratorType, BOOLEAN);
    }
}
