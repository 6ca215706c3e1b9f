/*
 * Currency has no methods of its own; its table holds only the two addError overloads that scalar
 * appends.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.semantic.symbol.member.method.MethodTable;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Currency values: their built-in methods.
 */
public final class CurrencyMethods {
    private CurrencyMethods() {}

    public static final Initializer<MethodTable, TypeInfo> METHODS = BuiltInTables.scalar();
}
