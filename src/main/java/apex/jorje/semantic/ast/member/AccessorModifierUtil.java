/*
 * Computes the modifier groups for a property's getter and setter. calculateGetterModifiers and
 * calculateSetterModifiers start from the property's modifiers. When the accessor is absent they
 * strip visibility and add HIDDEN; when it is present they go through checkModifiers, which swaps
 * the property's visibility for the one calculateAccessorModifiers picks. That calculation rejects
 * an accessor whose visibility score exceeds the property's. Otherwise it takes the first of
 * global, public, protected and private found on the accessor, then on the property, and if none
 * is found it falls back by version.
 */
package apex.jorje.semantic.ast.member;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.GLOBAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.HIDDEN;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.LEGACY_DEFAULT_GETTER;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.LEGACY_DEFAULT_SETTER;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PRIVATE;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PROTECTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.PUBLIC;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.ModifierGroups;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.ModifierTypeInfo;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class AccessorModifierUtil {
  private AccessorModifierUtil() {}

  /**
   * Calculate the modifiers given an accessor type (getter or setter), the property modifiers, and
   * a potential declaration of explicit modifiers (i.e. private, protected, global, etc) of the
   * property accessor.
   *
   * @return The calculated accessor modifiers with the expectation that the incoming modifiers
   *     corresponded to a valid AST (the same as if the AST was parsed from the parser).
   */
  public static Result<List<ModifierTypeInfo>> calculateAccessorModifiers(
      AccessorType accessorType,
      ModifierGroup propertyModifiers,
      ModifierGroup accessorModifiers,
      Version version) {
    ModifierTypeInfo highestPropertyVisibility =
        Visibility.getHighestVisibilityModifier(propertyModifiers);
    ModifierTypeInfo highestAccessorVisibility =
        Visibility.getHighestVisibilityModifier(accessorModifiers);

    // An accessor scoring higher than its property is reported with both highest visibility
    // modifiers named in the message.
    if (Visibility.getScore(accessorModifiers) > Visibility.getScore(propertyModifiers)) {
      return Result.error(
          I18nSupport.getLabel(
              "illegal.accessor.on.property", highestAccessorVisibility, highestPropertyVisibility));
    }

    // An explicit accessor visibility wins over the property's, and the checks run in the order
    // global, public, protected, private, so the first match is returned when several are present.
    if (accessorModifiers.has(GLOBAL)) {
      return Result.of(ImmutableList.of(GLOBAL));
    }
    if (accessorModifiers.has(PUBLIC)) {
      return Result.of(ImmutableList.of(PUBLIC));
    }
    if (accessorModifiers.has(PROTECTED)) {
      return Result.of(ImmutableList.of(PROTECTED));
    }
    if (accessorModifiers.has(PRIVATE)) {
      return Result.of(ImmutableList.of(PRIVATE));
    }

    // Reached only when the accessor declares no visibility, so it inherits the property's.
    if (propertyModifiers.has(GLOBAL)) {
      return Result.of(ImmutableList.of(GLOBAL));
    }
    if (propertyModifiers.has(PUBLIC)) {
      return Result.of(ImmutableList.of(PUBLIC));
    }
    if (propertyModifiers.has(PROTECTED)) {
      return Result.of(ImmutableList.of(PROTECTED));
    }
    if (propertyModifiers.has(PRIVATE)) {
      return Result.of(ImmutableList.of(PRIVATE));
    }

    // With no visibility on either side, version V156 and later default to private.
    if (version.isGreaterThanOrEqual(Version.V156)) {
      // The default access for property accessors is private.
      return Result.of(ImmutableList.of(PRIVATE));
    }

    // Legacy behavior before V156: accessors default to public with a legacy marker.
    switch (accessorType) {
      // Before V156 the accessor becomes public and carries a legacy marker that records whether
      // it is the getter or the setter.
      case GETTER:
        return Result.of(ImmutableList.of(PUBLIC, LEGACY_DEFAULT_GETTER));
      case SETTER:
        return Result.of(ImmutableList.of(PUBLIC, LEGACY_DEFAULT_SETTER));
    }

    // Reached only if accessorType matches neither case in the switch.
    throw new UnexpectedCodePathException("Unknown accessor type");
  }

  static ModifierGroup calculateGetterModifiers(
      Errors errors, ModifierGroup propertyModifiers, PropertyDecl body, Version version) {
    // A declared getter goes through checkModifiers; without one, the hidden group from
    // removeVisibilityModifiers is used, though orElse computes it even when a getter exists.
    return body
        .getter
        .map(
            value ->
                checkModifiers(
                    AccessorType.GETTER,
                    errors,
                    propertyModifiers,
                    createModifiers(value.loc, value.modifier),
                    version))
        .orElse(removeVisibilityModifiers(propertyModifiers));
  }

  static ModifierGroup checkModifiers(
      AccessorType accessorType,
      Errors errors,
      ModifierGroup propertyModifiers,
      ModifierGroup accessorModifiers,
      Version version) {
    // Starts from all of the property's modifiers with the location cleared; only the visibility
    // modifiers are replaced at the end.
    ModifierGroupBuilder modifiers = propertyModifiers.copy().setLoc(Locations.NONE);

    Result<List<ModifierTypeInfo>> calculatedModifier =
        calculateAccessorModifiers(
            accessorType, propertyModifiers, accessorModifiers, version);

    List<ModifierTypeInfo> additionalModifiers;

    if (calculatedModifier.hasError()) {
      // The error is reported at the accessor's location, and the accessor's own highest
      // visibility is still used so that a modifier group is always built.
      errors.markInvalid(accessorModifiers.getLoc(), calculatedModifier.getError());

      additionalModifiers =
          Collections.singletonList(Visibility.getHighestVisibilityModifier(accessorModifiers));
    } else {
      additionalModifiers = calculatedModifier.get();
    }

    // For example, a private accessor on a public static property yields static plus private, with
    // the public modifier dropped.
    return modifiers.removeAllVisibilityModifiers().addModifierTypes(additionalModifiers).build();
  }

  static ModifierGroup calculateSetterModifiers(
      Errors errors, ModifierGroup propertyModifiers, PropertyDecl body, Version version) {
    // Mirrors the getter path, with AccessorType.SETTER selecting the legacy setter marker.
    return body
        .setter
        .map(
            value ->
                checkModifiers(
                    AccessorType.SETTER,
                    errors,
                    propertyModifiers,
                    createModifiers(value.loc, value.modifier),
                    version))
        .orElse(removeVisibilityModifiers(propertyModifiers));
  }

  private static ModifierGroup createModifiers(Location loc, Optional<Modifier> modifier) {
    // A declared modifier gives a group located at the accessor and flagged
    // EXPLICIT_STATEMENT_EXECUTED, while no modifier gives the shared STATEMENT_EXECUTED group.
    return modifier
        .map(
            value ->
                ModifierGroup.builder()
                    .setLoc(loc)
                    .addModifiers(EXPLICIT_STATEMENT_EXECUTED)
                    .addAstModifiers(value)
                    .build())
        .orElse(ModifierGroups.STATEMENT_EXECUTED);
  }

  private static ModifierGroup removeVisibilityModifiers(ModifierGroup propertyModifiers) {
    // With no accessor declared, the result keeps the property's other modifiers without
    // visibility and adds HIDDEN.
    return propertyModifiers
        .copy()
        .removeAllVisibilityModifiers()
        .setLoc(Locations.NONE)
        .addModifiers(HIDDEN)
        .build();
  }
}
