package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Makes the field of a name on demand, or null when there is none.
 */
@FunctionalInterface
public interface FieldSupplier {
    /**
     * A null result means the name has no field, and callers must handle that case.
     */
    FieldInfo get(SymbolResolver symbols, TypeInfo referencingType, String name);
}
