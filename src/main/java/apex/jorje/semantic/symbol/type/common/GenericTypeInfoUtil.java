/*
 * Answers questions about generic types through one stateless visitor per question. Each visitor
 * handles GenericTypeInfo, and the reification check also handles ArgumentTypeInfo, with a default
 * result for every other kind. The public static methods only dispatch a type to the matching
 * visitor. typeParametersAllowed is the only check that uses no visitor and works from a flag and
 * code unit details.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ArgumentTypeInfo;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.Version;

// Utility class to help deal with type info as it relates to generic types
public class GenericTypeInfoUtil {
    private GenericTypeInfoUtil() {}

    /**
     * Throws UnexpectedCodePathException for any non-generic type, so callers should check
     * isGenericType first.
     */
    private static final TypeInfoVisitor<GenericTypeInfo> AS_GENERIC_TYPE = new TypeInfoVisitor.Default<GenericTypeInfo>() {
        @Override
        protected GenericTypeInfo _default(TypeInfo type) {
            throw new UnexpectedCodePathException();
        }

        @Override
        public GenericTypeInfo visit(GenericTypeInfo type) {
            return type;
        }
    };

    private static final TypeInfoVisitor<Boolean> IS_GENERIC_TYPE = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            return true;
        }
    };

    /**
     * Non-generic types are their own root; a generic such as List<String> yields its root
     * unreified type.
     */
    private static final TypeInfoVisitor<TypeInfo> GET_ROOT_TYPE = new TypeInfoVisitor.Default<TypeInfo>() {
        @Override
        protected TypeInfo _default(TypeInfo type) {
            return type;
        }

        @Override
        public TypeInfo visit(GenericTypeInfo type) {
            return type.getRootUnreifiedType();
        }
    };

    private static final TypeInfoVisitor<Boolean> IS_USER_GENERIC_INTERFACE = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return false;
        }

        // A generic interface counts as a user interface only when its root is file based.
        @Override
        public Boolean visit(GenericTypeInfo type) {
            // Both conditions must hold: the root is file based and this type's unit type is an
            // interface.
            return type.getRootUnreifiedType().getCodeUnitDetails().isFileBased()
                    && type.getUnitType() == UnitType.INTERFACE;
        }
    };

    /**
     * Recursive, so Map<String, List<T>> is not reified because T is nested, while Map<String,
     * List<Integer>> is. Non-generic types count as reified, and a bare placeholder does not.
     */
    private static final TypeInfoVisitor<Boolean> IS_REIFIED_TYPE = new TypeInfoVisitor.Default<Boolean>() {
        @Override
        protected Boolean _default(TypeInfo type) {
            return true;
        }

        @Override
        public Boolean visit(GenericTypeInfo type) {
            for (TypeInfo argumentType : type.getTypeArguments()) {
                if (!isReifiedType(argumentType)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public Boolean visit(ArgumentTypeInfo type) {
            return false;
        }
    };

    public static GenericTypeInfo asGenericType(TypeInfo type) {
        return type.accept(AS_GENERIC_TYPE);
    }

    public static TypeInfo getRootType(TypeInfo type) {
        return type.accept(GET_ROOT_TYPE);
    }

    public static boolean isUserGenericInterface(TypeInfo type) {
        return type.accept(IS_USER_GENERIC_INTERFACE);
    }

    public static boolean isGenericType(TypeInfo type) {
        return type.accept(IS_GENERIC_TYPE);
    }

    /**
     * Because && binds tighter than ||, the result is true when the flag is set, or when the unit
     * is an interface that is either trusted or at version V178 or lower. An untrusted interface
     * above V178 with the flag false gives false.
     */
    public static boolean typeParametersAllowed(boolean hasApexParameterizedTypes, CodeUnitDetails codeUnit) {
        return hasApexParameterizedTypes ||
                codeUnit.getType().getUnitType() == UnitType.INTERFACE &&
                        (codeUnit.isTrusted() || codeUnit.getVersion().isLessThanOrEqual(Version.V178));
    }

    public static boolean isReifiedType(TypeInfo type) {
        return type.accept(IS_REIFIED_TYPE);
    }
}
