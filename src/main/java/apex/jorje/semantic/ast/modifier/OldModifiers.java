/*
 * Packs modifiers into an int with one bit per ModifierType. fromModifiers maps each modifier node
 * through TO_TYPE and ORs the matching bit in through set. The getter, setter and StaticIdentifier
 * kinds are never produced by TO_TYPE, so they can only be added by calling set directly.
 */
package apex.jorje.semantic.ast.modifier;

import apex.jorje.data.ast.Modifier;

import java.util.List;

/**
 * The legacy encoding of a member's modifiers: one bit per {@link ModifierType}, as written in
 * encoded property descriptions.
 */
public final class OldModifiers {

    /**
     * The declaration order fixes every bit position. Reordering or inserting constants changes
     * the encoded values. The 25 constants use bits 0 to 24, and an ordinal of 32 or more would
     * wrap around, because int shifts are taken mod 32.
     */
    public enum ModifierType {
        Public, Private, Protected, Global, Static, Final, Transient, Abstract, Virtual, Override,
        WebService, TestMethod, WithSharing, WithoutSharing,
        LegacyDefaultVisibilityGetter, GlobalGetter, PublicGetter, ProtectedGetter, PrivateGetter,
        LegacyDefaultVisibilitySetter, GlobalSetter, PublicSetter, ProtectedSetter, PrivateSetter,
        StaticIdentifier;

        int bit() {
            // For example, Global has ordinal 3 and gives 8, and Static has ordinal 4 and gives
            // 16.
            return 1 << ordinal();
        }
    }

    /**
     * Starts at 0, meaning no modifiers.
     */
    private int modifiers;

    private OldModifiers() {
    }

    /**
     * The bits of the modifiers written in source; annotations set none.
     */
    public static OldModifiers fromModifiers(List<Modifier> modifiers) {
        OldModifiers result = new OldModifiers();
        for (Modifier modifier : modifiers) {
            // Annotations map to null and are skipped, so they add no bit.
            ModifierType type = modifier.match(TO_TYPE);
            if (type != null) {
                result.set(type);
            }
        }
        return result;
    }

    public void set(ModifierType type) {
        // OR makes repeats harmless. For example, public then static gives 1 | 16 = 17, and a
        // second public leaves it at 17.
        modifiers |= type.bit();
    }

    public int getModifiers() {
        return modifiers;
    }

    /**
     * Maps each source modifier node to its bit kind. Annotations return null, and no case yields
     * the getter, setter or StaticIdentifier kinds.
     */
    private static final Modifier.MatchBlock<ModifierType> TO_TYPE = new Modifier.MatchBlock<ModifierType>() {
        @Override
        public ModifierType _case(Modifier.Annotation x) {
            return null;
        }

        @Override
        public ModifierType _case(Modifier.TestMethodModifier x) {
            return ModifierType.TestMethod;
        }

        @Override
        public ModifierType _case(Modifier.GlobalModifier x) {
            return ModifierType.Global;
        }

        @Override
        public ModifierType _case(Modifier.WebServiceModifier x) {
            return ModifierType.WebService;
        }

        @Override
        public ModifierType _case(Modifier.PublicModifier x) {
            return ModifierType.Public;
        }

        @Override
        public ModifierType _case(Modifier.PrivateModifier x) {
            return ModifierType.Private;
        }

        @Override
        public ModifierType _case(Modifier.ProtectedModifier x) {
            return ModifierType.Protected;
        }

        @Override
        public ModifierType _case(Modifier.WithSharingModifier x) {
            return ModifierType.WithSharing;
        }

        @Override
        public ModifierType _case(Modifier.WithoutSharingModifier x) {
            return ModifierType.WithoutSharing;
        }

        @Override
        public ModifierType _case(Modifier.StaticModifier x) {
            return ModifierType.Static;
        }

        @Override
        public ModifierType _case(Modifier.TransientModifier x) {
            return ModifierType.Transient;
        }

        @Override
        public ModifierType _case(Modifier.AbstractModifier x) {
            return ModifierType.Abstract;
        }

        @Override
        public ModifierType _case(Modifier.FinalModifier x) {
            return ModifierType.Final;
        }

        @Override
        public ModifierType _case(Modifier.OverrideModifier x) {
            return ModifierType.Override;
        }

        @Override
        public ModifierType _case(Modifier.VirtualModifier x) {
            return ModifierType.Virtual;
        }
    };
}
