/*
 * Builds a property symbol together with its synthetic getter and setter method symbols. Both
 * accessors share one hidden name derived from the property name and are marked as internally
 * proxied property accessors. An anonymous descriptor holds them and returns the same two
 * instances on every call.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.AccessorFactory;
import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class PropertyFactory {
  private PropertyFactory() {}

  public static StandardPropertyInfo create(
      TypeInfo definingType,
      TypeInfo propertyType,
      String name,
      ModifierGroup propertyModifiers,
      ModifierGroup getModifiers,
      ModifierGroup setModifiers) {
    String hiddenName = AccessorFactory.name(name);
    // Getter: takes no parameters, returns the property type and uses the getter modifiers.
    MethodInfo getMethod =
        StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setName(hiddenName)
            .setReturnType(propertyType)
            .setModifiers(getModifiers)
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor()
            .build();
    // Setter: takes one parameter of the property type and returns void; it differs from the
    // getter only in parameters, return type and modifiers, since the name is shared.
    MethodInfo setMethod =
        StandardMethodInfo.builder()
            .setDefiningType(definingType)
            .setName(hiddenName)
            .setNamedParameterTypes(propertyType)
            .setReturnType(TypeInfos.VOID)
            .setModifiers(setModifiers)
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor()
            .build();

    // The property itself carries the property modifiers, which are separate from the two accessor
    // modifier groups.
    return StandardPropertyInfo.builder()
            .setName(name)
            .setDefiningType(definingType)
            .setModifiers(propertyModifiers)
            .setType(propertyType)
            .setProperty(
                new PropertyDescriptor() {
                  @Override
                  public MethodInfo getGetter() {
                    return getMethod;
                  }

                  @Override
                  public MethodInfo getSetter() {
                    return setMethod;
                  }
                })
            .build();
  }
}
