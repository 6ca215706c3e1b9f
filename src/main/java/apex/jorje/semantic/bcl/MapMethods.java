/*
 * Map's built-in table uses the type arguments K and V for keys and values, while the put call of
 * generated code types both as Object.
 */
package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.constructor;
import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.K;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.V;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Map: its built-in methods and the put of generated code.
 */
public final class MapMethods {
    private MapMethods() {}

    /**
     * Signatures use the K and V placeholders, e.g. put(K, V) returning V; duplicate signatures in
     * this list would fail addNoDuplicatesAllowed.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> Arrays.asList(
            constructor(type),
            instance(type, "size", INTEGER),
            instance(type, "put", V, K, V),
            instance(type, "get", V, K),
            instance(type, "containsKey", BOOLEAN, K),
            instance(type, "remove", V, K)));

    /** (map, key, value) -> the previous value */
    public static AsmMethod put(TypeInfo mapType) {
        // Key, value and result are all OBJECT here, unlike the table's put(K, V) returning V.
        return AsmMethod.virtualCall(mapType, "put", OBJECT, OBJECT, OBJECT);
    }
}
