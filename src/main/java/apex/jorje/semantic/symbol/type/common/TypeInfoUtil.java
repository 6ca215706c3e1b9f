package apex.jorje.semantic.symbol.type.common;

import apex.jorje.semantic.common.iterable.SuperTypeIterable;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;

import java.util.List;

/**
 * Questions about where a type sits (top level, inner, in a trigger or test class) and how it is
 * emitted.
 */
public final class TypeInfoUtil {
    private TypeInfoUtil() {}

    public static boolean isTopLevel(TypeInfo type) {
        return type.getEnclosingType() == null;
    }

    public static boolean isInnerType(TypeInfo type) {
        return type.getEnclosingType() != null;
    }

    public static TypeInfo getTopLevel(TypeInfo type) {
        TypeInfo current = type;
        // Walks out to the outermost type. A top-level type returns itself.
        while (current.getEnclosingType() != null) {
            current = current.getEnclosingType();
        }
        return current;
    }

    public static boolean isInnerTypeOfAnonymous(TypeInfo type) {
        // isInnerType is checked first, so getEnclosingType is not null here.
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.ANONYMOUS;
    }

    public static boolean isInnerTypeOfTrigger(TypeInfo type) {
        return isInnerType(type) && type.getEnclosingType().getUnitType() == UnitType.TRIGGER;
    }

    /**
     * True for a trigger and the types declared inside it.
     */
    public static boolean isInTrigger(TypeInfo type) {
        // A trigger is its own top-level type, so it matches as well.
        return getTopLevel(type).getUnitType() == UnitType.TRIGGER;
    }

    public static boolean areTopLevelTypesSame(TypeInfo type, TypeInfo other) {
        // Two inner types of the same outer type give true, as does an inner type compared with
        // its outer type.
        return TypeInfoEquivalence.isEquivalent(getTopLevel(type), getTopLevel(other));
    }

    /**
     * Whether ancestor is the referencing type, one of its super types, or one of those of a type
     * it is declared in.
     */
    public static boolean isAncestor(TypeInfo referencingType, TypeInfo ancestor) {
        // The outer loop walks out through the enclosing types. The inner loop walks each one's
        // super types. The first equivalent match ends the search.
        for (TypeInfo current = referencingType; current != null; current = current.getEnclosingType()) {
            for (TypeInfo superType : new SuperTypeIterable(current)) {
                if (TypeInfoEquivalence.isEquivalent(superType, ancestor)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A test class is a top-level type marked as test; its inner types count as in it.
     */
    public static boolean isTestClass(TypeInfo type) {
        return getTopLevel(type).getModifiers().isTest();
    }

    public static boolean isInTestClass(MethodInfo method) {
        return isTestClass(method.getDefiningType());
    }

    /**
     * Whether a type argument, however deeply nested, is still a placeholder.
     */
    public static boolean containsPlaceholders(TypeInfo type) {
        return containsPlaceholders(type.getTypeArguments());
    }

    public static boolean containsPlaceholders(List<TypeInfo> types) {
        // Recurses into each argument's own arguments. Map<String, List<T>> is true because of T,
        // and an empty list gives false.
        return types.stream().anyMatch(type -> TypeNameUtil.HAS_PLACEHOLDER.test(type) || containsPlaceholders(type));
    }

    /**
     * Reified List, Set and Map (and the list iterator) are called through their runtime class
     * directly; methods taking or returning them get mangled names, since their erasures clash.
     */
    public static boolean isFastCallType(TypeInfo type) {
        // Both must hold: a collection type without type arguments is not a fast-call type.
        return GenericTypeInfoUtil.isGenericType(type) && CollectionTypeInfoUtil.isMapOrCollection(type);
    }

    public static boolean hasFastCallType(List<TypeInfo> types) {
        return types.stream().anyMatch(TypeInfoUtil::isFastCallType);
    }

    /**
     * The type the JVM sees: the erased root of a generic type, else the type itself.
     */
    public static TypeInfo getEmitType(TypeInfo type) {
        return GenericTypeInfoUtil.getRootType(type);
    }

    /**
     * The element type of a list or set, else the type itself.
     */
    public static TypeInfo peelType(TypeInfo type) {
        // The isEmpty guard makes a collection without type arguments return itself.
        return CollectionTypeInfoUtil.isCollection(type) && !type.getTypeArguments().isEmpty()
                ? CollectionTypeInfoUtil.getElementType(type)
                : type;
    }
}
