/*
 * Classifies types as list, set or map by their basic type alone and extracts their element, key
 * and value type arguments. The accessors check the classification only with assertions, so with
 * assertions off they simply read type arguments by position.
 */
package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import com.google.common.collect.Iterables;

public class CollectionTypeInfoUtil {
    private CollectionTypeInfoUtil() {}

    public static TypeInfo getElementType(TypeInfo type) {
        // Also accepts types whose root is the internal iterable or iterator.
        // Iterables.getOnlyElement throws unless there is exactly one type argument, so
        // List<String> gives String.
        assert isCollection(type) || isIterableOrIterator(type) : type + " is not a collection";
        return Iterables.getOnlyElement(type.getTypeArguments());
    }

    private static boolean isIterableOrIterator(TypeInfo type) {
        // Comparing the root lets a parameterized iterator match the unparameterized internal
        // iterator type.
        TypeInfo rootType = GenericTypeInfoUtil.getRootType(type);
        return TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM_ITERABLE, rootType) ||
            TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM_ITERATOR, rootType);
    }

    public static TypeInfo getKeyType(TypeInfo type) {
        assert isMap(type);
        // For Map<String, Integer>, argument 0, String, is the key type, and getValueType reads
        // argument 1, Integer.
        return type.getTypeArguments().get(0);
    }

    public static TypeInfo getValueType(TypeInfo type) {
        assert isMap(type);
        return type.getTypeArguments().get(1);
    }

    public static boolean isSet(TypeInfo type) {
        return type.getBasicType() == BasicType.SET;
    }

    public static boolean isList(TypeInfo type) {
        return type.getBasicType() == BasicType.LIST;
    }

    public static boolean isMap(TypeInfo type) {
        return type.getBasicType() == BasicType.MAP;
    }

    /**
     * Maps are deliberately excluded here; isMapOrCollection covers all three.
     */
    public static boolean isCollection(TypeInfo type) {
        return isSet(type) || isList(type);
    }

    public static boolean isMapOrCollection(TypeInfo type) {
        return isCollection(type) || isMap(type);
    }
}
