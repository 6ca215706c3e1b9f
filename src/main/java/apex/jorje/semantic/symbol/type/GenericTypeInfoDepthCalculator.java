package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

/**
 * How deeply type arguments nest: 0 for a plain type, 1 for List of String, 2 for List of List of
 * String.
 */
final class GenericTypeInfoDepthCalculator {
    private GenericTypeInfoDepthCalculator() {}

    static int calculate(TypeInfo type) {
        if (!GenericTypeInfoUtil.isGenericType(type)) {
            return 0;
        }
        int deepest = 0;
        // Only the deepest argument counts. Map of String to List of Integer gives 1 + max(0, 1) =
        // 2.
        for (TypeInfo argument : type.getTypeArguments()) {
            deepest = Math.max(deepest, calculate(argument));
        }
        return deepest + 1;
    }
}
