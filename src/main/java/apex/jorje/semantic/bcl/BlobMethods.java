/*
 * Holds the Blob type's built-in method table, taken from BuiltInTables.scalar().
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Blob: its built-in methods.
 */
public final class BlobMethods {
    /**
     * Never instantiated; only the static field is used.
     */
    private BlobMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();
}
