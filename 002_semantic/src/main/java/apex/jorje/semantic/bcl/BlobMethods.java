package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.bcl.BuiltInTables.statik;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Blob: its built-in methods.
 */
public final class BlobMethods {
    private BlobMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar(type -> Arrays.asList(
            statik(type, "valueOf", BLOB, STRING),
            instance(type, "size", INTEGER),
            instance(type, "toString", STRING)));
}
