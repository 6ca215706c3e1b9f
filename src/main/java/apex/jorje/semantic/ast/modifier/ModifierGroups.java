/*
 * Shared, prebuilt groups made from type constants with no source location. Each group holds only
 * modifiers, so it counts as resolved from construction, and all() and getDuplicates() work on it
 * straight away. The groups are static and reused by every caller, and only the no-op resolve()
 * can touch their state.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

public final class ModifierGroups {

    public static final ModifierGroup STATEMENT_EXECUTED =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED).build();
    public static final ModifierGroup ONLY_PRIVATE =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.PRIVATE).build();

    public static final ModifierGroup GLOBAL_FINAL =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.FINAL).build();

    public static final ModifierGroup GLOBAL_STATIC =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.STATIC).build();

    /**
     * The order of the arguments only affects allNodes order; has and all() give the same answers
     * as for GLOBAL then VIRTUAL.
     */
    public static final ModifierGroup GLOBAL_VIRTUAL =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.VIRTUAL, ModifierTypeInfos.GLOBAL).build();

    public static final ModifierGroup ONLY_GLOBAL =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL).build();

    public static final ModifierGroup HIDDEN =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.HIDDEN).build();

    public static final ModifierGroup GLOBAL_HIDDEN =
            ModifierGroup.builder().addModifiers(ModifierTypeInfos.GLOBAL, ModifierTypeInfos.HIDDEN).build();

    private ModifierGroups() {}
}
