/*
 * Holds the compiler's legacy early-bind interceptors, here a single SObject interceptor exposed
 * as a singleton. It reports that a load of an SObject type should be early bound unless the next
 * remaining term is one listed as bindable afterwards. That term is compared in lower case, so
 * RowCause and rowcause behave alike.
 */
package apex.jorje.semantic.symbol.resolver.interceptors;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.expression.ReferenceType;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

/**
 * Constants for various LegacyEarlyBindInterceptors in the compiler.
 */
public final class LegacyEarlyBindInterceptors {

    public static class SObjectEarlyBindInterceptor implements LegacyEarlyBindInterceptor {
        /**
         * Stateless, so one shared instance serves every resolver created with the default
         * constructor.
         */
        private static final SObjectEarlyBindInterceptor INSTANCE = new SObjectEarlyBindInterceptor();

        private SObjectEarlyBindInterceptor() {
        }

        public static SObjectEarlyBindInterceptor get() {
            return INSTANCE;
        }

        /**
         * Entries must be lower case, because lookups lowercase the term before checking
         * membership.
         */
        private static final Set<String> ALLOW_SUBSEQUENT_BIND_TERMS = ImmutableSet.of("rowcause", "quickaction");

        /**
         * For example, a LOAD of an SObject type with remaining terms [RowCause] gives false,
         * because "rowcause" is in the set. With no remaining terms, or a different first term
         * such as Name, it gives true. Any caller reference type other than LOAD always gives
         * false.
         */
        @Override
        public boolean applies(ReferenceType callerReferenceType, List<Identifier> remainingTerms, TypeInfo type) {
            // Early bind loads of SObject types, unless the next term is one that may still be bound afterwards.
            return callerReferenceType == ReferenceType.LOAD
                    && type.getBasicType() == BasicType.SOBJECT
                    && (remainingTerms.isEmpty() ||
                        !ALLOW_SUBSEQUENT_BIND_TERMS.contains(remainingTerms.get(0).value.toLowerCase()));
        }
    }
}
