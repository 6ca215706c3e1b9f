/*
 * Creates TypeReference values in two forms. One wraps an already known TypeInfo and reports the
 * shared GENERATED_TYPE_REF as its source ref. The other wraps a source TypeRef, looks it up on
 * the first resolve and caches the result.
 */
package apex.jorje.semantic.symbol.type.reference;

import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.base.Preconditions;

import java.util.Optional;

/**
 * Factory for type references.
 */
public class TypeReferences {
    private TypeReferences() {}

    /**
     * Generated nodes should use this type ref instance.
     */
    public static final TypeRef.ClassTypeRef GENERATED_TYPE_REF = new TypeRef.ClassTypeRef(null, null, null);

    public static TypeReference createResolved(TypeInfo type) {
        return new ResolvedTypeRef(type);
    }

    public static TypeReference createResolvable(TypeRef typeRef) {
        return new ResolvableTypeRef(typeRef);
    }

    // Underlying classes for the type ref system
    private static class ResolvedTypeRef implements TypeReference {
        private final TypeInfo type;

        private ResolvedTypeRef(TypeInfo type) {
            this.type = type;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType) {
            // The resolver and defining type are ignored, because the type is fixed at creation.
            return type;
        }

        @Override
        public String toString() {
            return type.toString();
        }

        @Override
        public TypeInfo get() {
            return type;
        }

        @Override
        public TypeRef getRef() {
            return GENERATED_TYPE_REF;
        }
    }

    private static class ResolvableTypeRef implements TypeReference {
        private final TypeRef typeRef;
        private TypeInfo type;

        public ResolvableTypeRef(TypeRef typeRef) {
            this.typeRef = typeRef;
        }

        @Override
        public TypeInfo resolve(SymbolResolver symbols, TypeInfo definingType) {
            // The first call looks the type up and caches it; later calls return the cached type
            // even if given a different resolver or defining type.
            return type == null ? (type = symbols.lookupTypeInfo(definingType, typeRef)) : type;
        }

        @Override
        public TypeInfo get() {
            // Fails with a NullPointerException if resolve has not yet cached a type.
            Preconditions.checkNotNull(type);
            return type;
        }

        @Override
        public TypeRef getRef() {
            return typeRef;
        }

        @Override
        public String toString() {
            // Before resolution this prints the source TypeRef, afterwards the resolved type.
            return Optional.ofNullable(type).map(TypeInfo::toString).orElse(typeRef.toString());
        }
    }
}
