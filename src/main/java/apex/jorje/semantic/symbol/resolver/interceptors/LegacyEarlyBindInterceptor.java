package apex.jorje.semantic.symbol.resolver.interceptors;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;

/**
 * Interceptor that decides whether a leading name should be early bound to a type, leaving the
 * remaining terms unresolved, as legacy code did.
 */
public interface LegacyEarlyBindInterceptor {
    /**
     * Returns true when type, reached through the leading names, is to be bound as a type for this
     * reference kind and remaining terms.
     */
    public boolean applies(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type);
}
