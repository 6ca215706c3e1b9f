package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A type as written, resolved once on demand.
 */
public interface TypeReference {
    /**
     * Resolves relative to the defining type; later calls give the first result.
     */
    TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType);

    /**
     * The resolved type; only after resolve.
     */
    TypeInfo get();

    /**
     * The type as written in source, which resolve works from.
     */
    TypeRef getRef();
}
