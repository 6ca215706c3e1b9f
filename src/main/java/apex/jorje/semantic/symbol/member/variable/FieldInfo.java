package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A variable that is a field, plus what bytecode emission needs: its emit type, bytecode name and
 * value.
 */
public interface FieldInfo extends Variable {
  /**
   * If the bytecode type of the static binding is different from the
   * FieldInfo.getType() type then
   * this is the type needed to make the Java verifier happy.
   */
  public TypeInfo getEmitType();

  public String getBytecodeName();

  public Object getValue();
}
