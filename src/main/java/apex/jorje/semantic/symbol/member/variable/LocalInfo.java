/*
 * Describes a local variable, including the implicit this, and assigns it a JVM local slot lazily
 * during code emission. Instances are made through Builder, whose build asserts that name, type,
 * modifiers and defining type were set; emitType is optional. The identity fields are final, while
 * position, the owning method and the used-before-defined flag change during compilation.
 * getPosition is the only place a slot is allocated, and it also records the variable in the
 * emitted debug information.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;

import com.google.common.base.MoreObjects;

public class LocalInfo implements Variable {
  private final TypeInfo type;
  private final TypeInfo emitType;
  private final Identifier name;
  private final ModifierGroup modifiers;
  private final TypeInfo definingType;
  /**
   * JVM local slot, -1 until getPosition first allocates one.
   */
  private int position;
  private boolean isUsedBeforeDefined;
  /**
   * Method whose frame owns the current slot; it is compared by identity to tell whether position
   * is still valid.
   */
  private MethodInfo methodInfo;

  private LocalInfo(Builder builder) {
    this.type = builder.type;
    this.emitType = builder.emitType;
    this.name = builder.name;
    this.modifiers = builder.modifiers;
    this.definingType = builder.definingType;
    this.position = -1;
    this.isUsedBeforeDefined = false;
    this.methodInfo = null;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds the receiver local: final, named this, and both typed and defined by the class itself.
   */
  public static LocalInfo buildThis(TypeInfo classType) {
    ModifierGroup modifiers = ModifierGroup.builder().addModifiers(ModifierTypeInfos.FINAL).build();

    return builder()
        .setDefiningType(classType)
        .setType(classType)
        .setName("this")
        .setModifiers(modifiers)
        .build();
  }

  @Override
  public String getName() {
    return name.value;
  }

  @Override
  public TypeInfo getDefiningType() {
    return definingType;
  }

  @Override
  public Member.Type getMemberType() {
    return Member.Type.LOCAL;
  }

  @Override
  public ModifierGroup getModifiers() {
    return modifiers;
  }

  @Override
  public <T> T accept(MemberVisitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public Location getLoc() {
    // A local's location is the location of its name identifier.
    return name.loc;
  }

  @Override
  public TypeInfo getType() {
    return type;
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  /**
   * Returns this local's slot in the method on top of the emitter's method stack. A slot is
   * allocated on the first call and again whenever the top method differs from the recorded one,
   * so a LocalInfo used in two generated methods gets a fresh slot in each. Repeated calls within
   * one method return the cached number without adding another local.
   */
  public int getPosition(Emitter emitter) {
    MethodInfo newMethodInfo = emitter.getMethodStack().peek().getMethodInfo();
    if (position <= -1 || newMethodInfo != this.methodInfo) {
      this.methodInfo = newMethodInfo;
      this.position = emitter.getMethodStack().peek().getLocalVariables().add();
      // The assertion relies on this being registered first in its method, so it receives slot 0.
      assert !StringUtil.isThis(getName()) || position == 0 : "'this' variable must be position 0";
      // add local variable symbol to generated debug information
      TypeInfo typeToEmit = MoreObjects.firstNonNull(emitType, type);
      emitter
          .emitLocalVariable(getName(), TypeInfoUtil.getEmitType(typeToEmit), position);
    }
    return position;
  }

  /**
   * LocalVariableScope.lookup sets this when lazy declaration lets a use that comes before the
   * declaration resolve.
   */
  public void setUsedBeforeDefined() {
    this.isUsedBeforeDefined = true;
  }

  public boolean isUsedBeforeDefined() {
    return isUsedBeforeDefined;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("name", name)
        .add("type", type)
        .add("modifiers", modifiers)
        .add("position", position)
        .toString();
  }

  public static class Builder {

    private Identifier name;
    private TypeInfo definingType;
    private TypeInfo type;
    private ModifierGroup modifiers;
    private TypeInfo emitType;

    public Builder setName(String name) {
      return setName(JadtFactory.identifier(name));
    }

    public Builder setName(Identifier name) {
      this.name = name;
      return this;
    }

    public Builder setType(TypeInfo type) {
      this.type = type;
      return this;
    }

    public Builder setDefiningType(TypeInfo definingType) {
      this.definingType = definingType;
      return this;
    }

    public Builder setModifiers(ModifierGroup modifiers) {
      this.modifiers = modifiers;
      return this;
    }

    public Builder setEmitType(TypeInfo emitType) {
      this.emitType = emitType;
      return this;
    }

    public LocalInfo build() {
      assert name != null : "name not set";
      assert type != null : "type not set";
      assert modifiers != null : "modifiers not set";
      assert definingType != null : "definingType not set";
      return new LocalInfo(this);
    }
  }
}
