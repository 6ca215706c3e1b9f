package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Reifies generic types with type arguments. Arguments that do not fit (an unresolved part, a
 * wrong count, void, too deep a nesting) give an unresolved type, whose errors
 * {@link UnresolvedErrorCalculator} reports.
 */
public final class GenericTypeInfoFactory {
    private GenericTypeInfoFactory() {}

    public static TypeInfo createList(TypeInfo elementType) {
        return create(TypeInfos.LIST, elementType);
    }

    public static TypeInfo create(TypeInfo type, TypeInfo... typeArguments) {
        return create(type, Arrays.asList(typeArguments));
    }

    public static TypeInfo create(TypeInfo type, List<TypeInfo> typeArguments) {
        // An already reified type is reified again from its root, so the new arguments replace the
        // old ones rather than nesting.
        TypeInfo root = GenericTypeInfoUtil.getRootType(type);
        // Built first because the depth check needs a built type. It is also the result when any
        // check fails.
        GenericTypeInfo reified = GenericTypeInfo.builder()
                .setUnreifiedType(root)
                .setTypeArguments(typeArguments)
                .buildUnresolved();
        // Depth counts this type too: six nested Lists give 6 and exceed MAX_SIZE of 5, while five
        // pass. The depth is computed only after the earlier checks pass.
        boolean fits = root.isResolved()
                && root.getTypeArguments().size() == typeArguments.size()
                && typeArguments.stream().allMatch(argument -> argument.isResolved()
                        && !TypeInfoEquivalence.isEquivalent(argument, TypeInfos.VOID))
                && GenericTypeInfoDepthCalculator.calculate(reified) <= GenericTypeInfo.MAX_SIZE;
        return fits
                ? GenericTypeInfo.builder().setUnreifiedType(root).setTypeArguments(typeArguments).buildResolved()
                : reified;
    }
}
