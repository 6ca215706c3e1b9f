package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.symbol.type.ArgumentTypeInfos.T;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import java.util.Arrays;

/**
 * The iterator a list hands out.
 */
public final class ListIteratorMethods {
    private ListIteratorMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.table(type -> Arrays.asList(
            instance(type, "hasNext", TypeInfos.BOOLEAN),
            instance(type, "next", T)));
}
