/*
 * Wraps a field so that it reports a concrete type and defining type, while its name, location,
 * modifiers, member kind, bytecode details and value all come from the wrapped field.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class ReifiedFieldInfo implements FieldInfo {
  private final FieldInfo field;

  private final TypeInfo reifiedDefiningType;
  private final TypeInfo reifiedType;

  public ReifiedFieldInfo(TypeInfo reifiedDefiningType, TypeInfo reifiedType, FieldInfo field) {
    this.field = field;
    this.reifiedDefiningType = reifiedDefiningType;
    this.reifiedType = reifiedType;
  }

  @Override
  public TypeInfo getType() {
    return reifiedType;
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    // Both accept methods forward to the wrapped field, so visitors receive the original field
    // object and see its unreified types, not the ones stored here.
    return field.accept(visitor, context);
  }

  @Override
  public String getName() {
    return field.getName();
  }

  @Override
  public Location getLoc() {
    return field.getLoc();
  }

  @Override
  public TypeInfo getDefiningType() {
    return reifiedDefiningType;
  }

  @Override
  public Member.Type getMemberType() {
    return field.getMemberType();
  }

  @Override
  public ModifierGroup getModifiers() {
    return field.getModifiers();
  }

  @Override
  public <T> T accept(MemberVisitor<T> visitor) {
    return field.accept(visitor);
  }

  /**
   * The emit type is not reified: bytecode generation keeps the wrapped field's emit type even
   * when getType differs.
   */
  @Override
  public TypeInfo getEmitType() {
    return field.getEmitType();
  }

  @Override
  public String getBytecodeName() {
    return field.getBytecodeName();
  }

  @Override
  public Object getValue() {
    return field.getValue();
  }
}
