/*
 * Holds a property's declaration, backing field and modifier groups, and turns them into a
 * colon-separated record through encode. encode classifies each accessor as absent,
 * auto-implemented or with a body, recomputes its modifiers through AccessorModifierUtil and maps
 * the chosen visibility onto legacy OldModifiers flags. The type and the defining type are read
 * through the backing field's info, so they need that info to exist.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Locatable;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.OldModifiers;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Comparator;
import java.util.List;

public class PropertyInfo implements Locatable {

    /**
     * Orders by name text; a null info or a null name sorts after any named entry, and two null
     * infos compare equal. For example, "b" against "a" is positive.
     */
    public static final Comparator<PropertyInfo> NAME_COMPARATOR = (o1, o2) -> {
        if (o1 == null && o2 == null) {
                return 0;
            }
            String name1 = o1 == null ? null : o1.getName() == null ? null : o1.getName().value;
            String name2 = o2 == null ? null : o2.getName() == null ? null : o2.getName().value;
            if (name1 == null) {
                return 1;
            } else if (name2 == null) {
                return -1;
            } else {
                return name1.compareTo(name2);
            }
    };

    public PropertyInfo(Field field,
                        PropertyDecl body,
                        ModifierGroup propertyModifiers,
                        ModifierGroup getterModifiers,
                        ModifierGroup setterModifiers) {
        this.underlyingField = field;
        this.name = body.name;
        this.body = body;
        this.propertyModifiers = propertyModifiers;
        this.getterModifiers = getterModifiers;
        this.setterModifiers = setterModifiers;
    }

    /**
     * Record order: legacy modifier value, name line, column, name, the accessor name twice
     * (getter and setter share it), then the getter and setter default flags; an absent accessor
     * encodes as true, the same as an auto-implemented one.
     */
    public String encode() {
        Default isDefaultSetter = isDefaultSetter();
        Default isDefaultGetter = isDefaultGetter();
        String accessorName = AccessorFactory.name(name.value);
        OldModifiers oldModifiers = getOldModifiers(isDefaultSetter, isDefaultGetter);
        return oldModifiers.getModifiers() + ":" + getLine() + ":" + getColumn() + ":" +
                name.value + ":" +
                accessorName + ":" +
                accessorName + ":" +
                isDefaultGetter.value + ":" + isDefaultSetter.value;
    }

    /**
     * Starts from the flags of the declared modifiers and adds one visibility flag for each
     * accessor that is present.
     */
    private OldModifiers getOldModifiers(Default isDefaultSetter, Default isDefaultGetter) {
        OldModifiers oldModifiers = OldModifiers.fromModifiers(body.modifiers);

        // An absent accessor (UNDEFINED) matches neither case and adds no flag, and a modifier
        // calculation error adds none either; otherwise the first match in the order legacy
        // default, global, public, protected, private wins.
        switch (isDefaultGetter) {
            case YES:
            case NO:
                Result<List<ModifierTypeInfo>> result = AccessorModifierUtil.calculateAccessorModifiers(AccessorType.GETTER, propertyModifiers, getterModifiers, getDefiningType().getCodeUnitDetails().getVersion());

                if (result.hasError()) {
                    break;
                }

                if (result.get().contains(ModifierTypeInfos.LEGACY_DEFAULT_GETTER)) {
                    oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilityGetter);
                } else if (result.get().contains(ModifierTypeInfos.GLOBAL)) {
                    oldModifiers.set(OldModifiers.ModifierType.GlobalGetter);
                } else if (result.get().contains(ModifierTypeInfos.PUBLIC)) {
                    oldModifiers.set(OldModifiers.ModifierType.PublicGetter);
                } else if (result.get().contains(ModifierTypeInfos.PROTECTED)) {
                    oldModifiers.set(OldModifiers.ModifierType.ProtectedGetter);
                } else if (result.get().contains(ModifierTypeInfos.PRIVATE)) {
                    oldModifiers.set(OldModifiers.ModifierType.PrivateGetter);
                }
                break;
        }

        switch (isDefaultSetter) {
            case YES:
            case NO:
                Result<List<ModifierTypeInfo>> result = AccessorModifierUtil.calculateAccessorModifiers(AccessorType.SETTER, propertyModifiers, setterModifiers, getDefiningType().getCodeUnitDetails().getVersion());

                if (result.hasError()) {
                    break;
                }

                if (result.get().contains(ModifierTypeInfos.LEGACY_DEFAULT_GETTER)) {
                    oldModifiers.set(OldModifiers.ModifierType.LegacyDefaultVisibilitySetter);
                } else if (result.get().contains(ModifierTypeInfos.GLOBAL)) {
                    oldModifiers.set(OldModifiers.ModifierType.GlobalSetter);
                } else if (result.get().contains(ModifierTypeInfos.PUBLIC)) {
                    oldModifiers.set(OldModifiers.ModifierType.PublicSetter);
                } else if (result.get().contains(ModifierTypeInfos.PROTECTED)) {
                    oldModifiers.set(OldModifiers.ModifierType.ProtectedSetter);
                } else if (result.get().contains(ModifierTypeInfos.PRIVATE)) {
                    oldModifiers.set(OldModifiers.ModifierType.PrivateSetter);
                }
                break;
        }

        // ANONYMOUS has no break, so it sets StaticIdentifier and then also runs the trigger
        // check. In a trigger, StaticIdentifier is set only when some accessor has a body, because
        // NO is the only value that is false.
        switch (getDefiningType().getUnitType()) {
            case ANONYMOUS:
                oldModifiers.set(OldModifiers.ModifierType.StaticIdentifier);
            case TRIGGER:
                if (!isDefaultGetter.value || !isDefaultSetter.value) {
                    oldModifiers.set(OldModifiers.ModifierType.StaticIdentifier);
                }
                break;
            default:
                break;
        }
        return oldModifiers;
    }

    /**
     * YES and UNDEFINED both carry true, so encode cannot tell an absent accessor from an
     * auto-implemented one.
     */
    private enum Default {
        NO(false),
        YES(true),
        UNDEFINED(true);
        private final boolean value;
        Default(boolean value) {
            this.value = value;
        }
    }

    /**
     * A missing getter gives UNDEFINED, a getter without a statement ("get;") gives YES, and a
     * getter with a statement gives NO.
     */
    private Default isDefaultGetter() {
        return body.getter
                .map(value -> value.stmnt.<Default>map(ignored -> Default.NO).orElse(Default.YES))
                .orElse(Default.UNDEFINED);
    }

    /**
     * Same classification as the getter, applied to the setter.
     */
    private Default isDefaultSetter() {
        return body.setter
                .map(value -> value.stmnt.<Default>map(ignored -> Default.NO).orElse(Default.YES))
                .orElse(Default.UNDEFINED);
    }

    private int getColumn() {
        return body.name.loc.column;
    }

    private int getLine() {
        return body.name.loc.line;
    }

    public Identifier getName() {
        return name;
    }

    /**
     * Read through the backing field's info rather than stored here.
     */
    public TypeInfo getDefiningType() {
        return underlyingField.getFieldInfo().getDefiningType();
    }

    public TypeInfo getType() {
        return underlyingField.getFieldInfo().getType();
    }

    @Override
    public Location getLoc() {
        return name.loc;
    }

    private final PropertyDecl body;
    private final Identifier name;
    private final Field underlyingField;
    private final ModifierGroup propertyModifiers;
    private final ModifierGroup getterModifiers;
    private final ModifierGroup setterModifiers;
}
