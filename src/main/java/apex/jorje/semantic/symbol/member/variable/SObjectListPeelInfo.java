/*
 * Presents an SObject list variable as if it were a single element. The element type is taken from
 * the list type at construction, while name, location, defining type and modifiers come from the
 * wrapped variable.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

/**
 * Wraps a variable of an SObject list type and exposes the list's element type, so that the
 * variable can be treated as a single element of the list.
 */
public class SObjectListPeelInfo implements Variable {

  private final TypeInfo elementType;
  private final Variable variable;

  public SObjectListPeelInfo(TypeInfo listType, Variable variable) {
    // Only SObject list types are accepted, and the check runs only when assertions are enabled.
    assert SObjectTypeInfoUtil.isSObjectList(listType);
    this.elementType = CollectionTypeInfoUtil.getElementType(listType);
    this.variable = variable;
  }

  @Override
  public String getName() {
    return variable.getName();
  }

  @Override
  public Location getLoc() {
    return variable.getLoc();
  }

  @Override
  public TypeInfo getDefiningType() {
    return variable.getDefiningType();
  }

  /**
   * Reports no member kind, since this is a view over another variable rather than a declared
   * member.
   */
  @Override
  public Member.Type getMemberType() {
    return Member.Type.NONE;
  }

  @Override
  public ModifierGroup getModifiers() {
    return variable.getModifiers();
  }

  @Override
  public <T> T accept(MemberVisitor<T> visitor) {
    return visitor.visit(this);
  }

  /**
   * This still returns the wrapped variable's type; callers that need the element type must use
   * getElementType.
   */
  @Override
  public TypeInfo getType() {
    return variable.getType();
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    // Visitors receive this wrapper rather than the wrapped variable, so they can reach both the
    // variable and its element type.
    return visitor.visit(this, context);
  }

  public Variable getVariable() {
    return variable;
  }

  public TypeInfo getElementType() {
    return elementType;
  }
}
