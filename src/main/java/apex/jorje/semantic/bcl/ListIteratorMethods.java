/*
 * Gives the list iterator type an empty built-in method table.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * The iterator a list hands out.
 */
public final class ListIteratorMethods {
    private ListIteratorMethods() {}

    /**
     * Holds no methods, but still goes through table() so it is resolved like the others.
     */
    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> List.of());
}
