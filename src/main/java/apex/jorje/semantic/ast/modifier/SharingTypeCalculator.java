package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * Finds the sharing mode of a type from its own sharing modifier; a type without one inherits the
 * mode of its caller.
 */
public final class SharingTypeCalculator {
    /**
     * The calculator holds no state, so one shared instance serves every caller.
     */
    private static final SharingTypeCalculator INSTANCE = new SharingTypeCalculator();

    private SharingTypeCalculator() {
    }

    public static SharingTypeCalculator get() {
        return INSTANCE;
    }

    public SharingType resolve(TypeInfo type) {
        ModifierGroup modifiers = type.getModifiers();
        // With-sharing is checked first, so a type that carries both modifiers resolves to
        // WITH_SHARING.
        if (modifiers.has(ModifierTypeInfos.WITH_SHARING)) {
            return SharingType.WITH_SHARING;
        }
        return modifiers.has(ModifierTypeInfos.WITHOUT_SHARING) ? SharingType.WITHOUT_SHARING : SharingType.INHERIT;
    }
}
