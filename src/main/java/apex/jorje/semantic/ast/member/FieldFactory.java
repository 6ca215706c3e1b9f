/*
 * Turns declarations into Field nodes. Declared fields and property fields use a field-info
 * builder chosen by the defining type's unit type: triggers get TriggerFieldInfo and every other
 * unit gets StandardFieldInfo. Enum constants always use StandardFieldInfo, with their type set
 * directly rather than through a type reference.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardFieldInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerFieldInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the field members of a type: declared fields, the hidden field behind a property and the
 * constants of an enum.
 */
public final class FieldFactory {
    private FieldFactory() {
    }

    /**
     * One field per declared variable. Triggers and anonymous blocks have no instance, so their
     * fields are static.
     */
    public static List<Field> createFields(AstNode definingNode, VariableDecls decls) {
        TypeInfo definingType = definingNode.getDefiningType();
        // The modifiers are built once per declaration and the same group is shared by every field
        // it declares.
        ModifierGroupBuilder modifiers = ModifierGroup.builder().addAstModifiers(decls.modifiers);
        UnitType unitType = definingType.getUnitType();
        if (unitType == UnitType.TRIGGER || unitType == UnitType.ANONYMOUS) {
            // STATIC is removed before it is added, so it appears once whether or not the source
            // wrote it.
            modifiers.removeModifiers(ModifierTypeInfos.STATIC).addModifiers(ModifierTypeInfos.STATIC);
        }
        ModifierGroup modifierGroup = modifiers.build();
        // Only declarations accepted by VARIABLE_DECLS_FILTER become fields. Each one shares the
        // declared type reference and modifiers and keeps its own initializer.
        return decls.decls.stream()
                .filter(AstNodeFactory.VARIABLE_DECLS_FILTER::apply)
                .map(decl -> new Field(definingNode, builder(definingType)
                        .setName(decl.name)
                        .setTypeRef(decls.type)
                        .setModifiers(modifierGroup)
                        .setValue(decl.assignment)
                        .setDefiningType(definingType)))
                .collect(Collectors.toList());
    }

    /**
     * A property's field has no initializer. Its modifiers come from the caller, and the builder
     * is still chosen by the unit type.
     */
    public static Field createAccessorField(AstNode definingNode, TypeRef type, ModifierGroup modifiers, Identifier name) {
        TypeInfo definingType = definingNode.getDefiningType();
        return new Field(definingNode, builder(definingType)
                .setName(name)
                .setTypeRef(type)
                .setModifiers(modifiers)
                .setDefiningType(definingType));
    }

    /**
     * One constant per enum value, typed as the enum itself.
     */
    public static List<Field> createEnumFields(AstNode definingNode, ModifierGroup modifiers, List<Identifier> values) {
        TypeInfo enumType = definingNode.getDefiningType();
        // The enum's own type is already known, so each constant gets it directly instead of a
        // type reference to resolve.
        return values.stream()
                .map(value -> new Field(definingNode, StandardFieldInfo.builder()
                        .setName(value)
                        .setType(enumType)
                        .setModifiers(modifiers)
                        .setDefiningType(enumType)))
                .collect(Collectors.toList());
    }

    private static AbstractFieldInfo.Builder<?, ?> builder(TypeInfo definingType) {
        // A trigger gets TriggerFieldInfo; all other unit types get StandardFieldInfo.
        return definingType.getUnitType() == UnitType.TRIGGER ? TriggerFieldInfo.builder() : StandardFieldInfo.builder();
    }
}
