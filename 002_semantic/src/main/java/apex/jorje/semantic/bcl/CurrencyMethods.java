package apex.jorje.semantic.bcl;

import static apex.jorje.semantic.bcl.BuiltInTables.instance;
import static apex.jorje.semantic.symbol.type.TypeInfos.*;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Arrays;

/**
 * Currency values: their built-in methods.
 */
public final class CurrencyMethods {
    private CurrencyMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar(type -> Arrays.asList(
            instance(type, "format", STRING)));
}
