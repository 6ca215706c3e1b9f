/*
 * Builds the synthetic getter and setter methods behind a property declaration. createGetter and
 * createSetter both name the method with the prefix plus the property name and choose its body. A
 * declared accessor body is wrapped so it is validated normally and emitted through
 * SystemModeEmit. A missing body gets an implicit statement that emits field access through one of
 * four AccessorEmitter strategies. Trigger units reach the backing field on the object returned by
 * TriggerMethods.getTriggerInstance, while other units use a static field or the field on local
 * slot 0. isVoidRef tests for a property declared as void, which createSetter then handles with an
 * Object-typed parameter.
 */
package apex.jorje.semantic.ast.member;

import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.CHECKCAST;
import static org.objectweb.asm.Opcodes.GETFIELD;
import static org.objectweb.asm.Opcodes.GETSTATIC;
import static org.objectweb.asm.Opcodes.PUTFIELD;
import static org.objectweb.asm.Opcodes.PUTSTATIC;
import static org.objectweb.asm.Opcodes.RETURN;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.TriggerMethods;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import java.util.Optional;

/** Handles all code generation for property getters and setters. */
public class AccessorFactory {
  private static final String PROPERTY_PREFIX = "__sfdc_";
  private static final String PARAM_NAME = "value";

  /**
   * For a property named count this returns __sfdc_count; the getter and setter share that name
   * and differ only in their parameters.
   */
  public static String name(String name) {
    return PROPERTY_PREFIX + name;
  }

  static Method createSetter(
      Property definingNode, PropertyDecl body, boolean isVoid, ModifierGroup modifiers) {
    // Mapping the setter gives an Optional of an Optional statement, and orElse flattens it, so
    // this is empty both when no setter is declared and when the setter has no body.
    Optional<Stmnt> stmnt = body.setter.map(value -> value.stmnt).orElse(Optional.empty());

    // With isVoid the parameter named value is emitted as Object; otherwise no emit type is set
    // here.
    Parameter formalParameter =
        Parameter.builder()
            .setDefiningType(definingNode.getDefiningType())
            .setType(body.type)
            .setEmitType(isVoid ? TypeInfos.OBJECT : null)
            .setName(PARAM_NAME)
            .setModifiers(
                ModifierGroup.builder().addModifiers(EXPLICIT_STATEMENT_EXECUTED).build())
            .build();

    // orElse evaluates its argument eagerly, so the implicit statement is constructed even when an
    // explicit body exists and is then discarded.
    Statement setter =
        stmnt
            .map(value -> explicitAccessor(definingNode, value))
            .orElse(
                implicitAccessor(
                    definingNode,
                    definingNode.getDefiningType().getUnitType() == UnitType.TRIGGER
                        ? new DefaultTriggerSetter()
                        : new DefaultSetter()));

    // With isVoid the emitted signature is fixed to take Object and return void, matching the
    // Object emit type of the parameter.
    return MethodFactory.create(
        definingNode,
        StandardMethodInfo.builder()
            .setDefiningType(definingNode.getDefiningType())
            .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
            .setParameters(formalParameter)
            .setReturnType(TypeInfos.VOID)
            .setEmitSignature(
                isVoid
                    ? SignatureFactory.create(name(body.name.value), TypeInfos.VOID, TypeInfos.OBJECT)
                    : null)
            .setModifiers(modifiers)
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor(),
        setter);
  }

  /**
   * Unlike the setter, the getter returns the declared property type and takes no parameters.
   */
  static Method createGetter(Property definingNode, PropertyDecl body, ModifierGroup modifiers) {

    Optional<Stmnt> stmnt = body.getter.map(value -> value.stmnt).orElse(Optional.empty());

    Statement getter =
        stmnt.map(value -> explicitAccessor(definingNode, value))
            .orElse(
                implicitAccessor(
                    definingNode,
                    definingNode.getDefiningType().getUnitType() == UnitType.TRIGGER
                        ? new DefaultTriggerGetter()
                        : new DefaultGetter()));

    return MethodFactory.create(
        definingNode,
        StandardMethodInfo.builder()
            .setDefiningType(definingNode.getDefiningType())
            .setName(Identifier._Identifier(body.name.loc, name(body.name.value)))
            .setReturnType(Optional.of(body.type))
            .setModifiers(modifiers)
            .setGenerated(Generated.INTERNAL_PROXIED)
            .setPropertyAccessor(),
        getter);
  }

  static boolean isVoidRef(TypeRef typeRef) {
    // Only a class reference whose first name segment equals void, ignoring case, counts; an empty
    // class name or any array type yields false.
    return typeRef.match(
        new TypeRef.MatchBlock<Boolean>() {
          @Override
          public Boolean _case(TypeRef.ClassTypeRef x) {
            return !x.className.isEmpty()
                && x.className.get(0).value.equalsIgnoreCase("void");
          }

          @Override
          public Boolean _case(TypeRef.ArrayTypeRef x) {
            return false;
          }
        });
  }

  /**
   * The implicit body has no children to traverse and takes its location from the property.
   */
  private static Statement implicitAccessor(Property definingNode, AccessorEmitter accessor) {
    return new Statement(definingNode) {
      @Override
      public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

      @Override
      public Location getLoc() {
        return definingNode.getLoc();
      }

      @Override
      public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Marked returnable because every AccessorEmitter ends with a RETURN or ARETURN
        // instruction.
        setReturnable(true);
      }

      @Override
      public void emit(Emitter emitter) {
        accessor.emit(emitter, definingNode.getFieldInfo(), definingNode.getLoc());
      }
    };
  }

  private static Statement explicitAccessor(Property definingNode, Stmnt stmnt) {
    // The declared body is turned into its AST node once, and traverse, validate, emit and getLoc
    // all forward to that node.
    Statement statement = AstNodeFactory.create(definingNode, stmnt);
    return new Statement(definingNode) {
      @Override
      public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        statement.traverse(visitor, scope);
      }

      @Override
      public void validate(SymbolResolver symbols, ValidationScope scope) {
        setReturnable(statement.isReturnable());
        statement.validate(symbols, scope);
      }

      @Override
      public void emit(Emitter emitter) {
        // The declared body is emitted wrapped in SystemModeEmit, built for the type the emitter
        // is currently producing.
        SystemModeEmit.builder().setBody(statement).setType(emitter.getType()).build().emit(emitter);
      }

      @Override
      public Location getLoc() {
        return statement.getLoc();
      }
    };
  }

  /** Emits the body of a default getter or setter for the property backing field. */
  private interface AccessorEmitter {
    /**
     * Called with the property's backing field and the property location, and expected to emit the
     * whole body, including the return instruction.
     */
    void emit(Emitter emitter, FieldInfo fieldInfo, Location loc);
  }

  private static class DefaultSetter implements AccessorEmitter {
    @Override
    public void emit(Emitter emitter, FieldInfo fieldInfo, Location loc) {
      // Throw an error earlier if this is attempting to set a final field.
      if (fieldInfo.getModifiers().has(FINAL)
          && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
        // The current field value, read statically or from this, is passed to
        // SystemMethods.checkFinal before any store happens.
        if (fieldInfo.getModifiers().has(STATIC)) {
          emitter.emitField(Locations.NONE, GETSTATIC, fieldInfo);
        } else {
          emitter.emitVar(Locations.NONE, ALOAD, 0);
          emitter.emitField(Locations.NONE, GETFIELD, fieldInfo);
        }

        emitter.emit(Locations.NONE, SystemMethods.checkFinal());
      }

      // Slot 0 holds this in an instance accessor but the value parameter in a static one, so for
      // a static field this single load already supplies the value PUTSTATIC stores; an instance
      // field loads slot 1 as the value after this.
      emitter.emitVar(loc, ALOAD, 0);
      if (!fieldInfo.getModifiers().has(STATIC)) {
        emitter.emitVar(loc, ALOAD, 1);
        emitter.emitField(loc, PUTFIELD, fieldInfo);
      } else {
        emitter.emitField(loc, PUTSTATIC, fieldInfo);
      }
      emitter.emit(loc, RETURN);
    }
  }

  private static class DefaultTriggerSetter implements AccessorEmitter {
    @Override
    public void emit(Emitter emitter, FieldInfo fieldInfo, Location loc) {
      // Throw an error earlier if this is attempting to set a final field.
      if (fieldInfo.getModifiers().has(FINAL)
          && VersionUtil.get(emitter).isGreaterThanOrEqual(Version.V160)) {
        // Trigger fields are always read from the trigger instance cast to the defining type,
        // never statically.
        emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
        emitter.emitType(Locations.NONE, CHECKCAST, fieldInfo.getDefiningType());
        emitter.emitField(Locations.NONE, GETFIELD, fieldInfo);
        emitter.emit(Locations.NONE, SystemMethods.checkFinal());
      }

      emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
      emitter.emitType(Locations.NONE, CHECKCAST, fieldInfo.getDefiningType());
      // Slot 1 holds the value parameter here, and it is stored into the field of the cast trigger
      // instance.
      emitter.emitVar(loc, ALOAD, 1);
      emitter.emitField(loc, PUTFIELD, fieldInfo);
      emitter.emit(loc, RETURN);
    }
  }

  private static class DefaultTriggerGetter implements AccessorEmitter {
    @Override
    public void emit(Emitter emitter, FieldInfo fieldInfo, Location loc) {
      // Reads the field from the cast trigger instance and returns it, with no static case.
      emitter.emit(Locations.NONE, TriggerMethods.getTriggerInstance());
      emitter.emitType(Locations.NONE, CHECKCAST, fieldInfo.getDefiningType());
      emitter.emitField(loc, GETFIELD, fieldInfo);
      emitter.emit(loc, ARETURN);
    }
  }

  private static class DefaultGetter implements AccessorEmitter {
    @Override
    public void emit(Emitter emitter, FieldInfo fieldInfo, Location loc) {
      // A static field is read directly, while an instance field first loads this from slot 0.
      if (fieldInfo.getModifiers().has(STATIC)) {
        emitter.emitField(loc, GETSTATIC, fieldInfo);
      } else {
        emitter.emitVar(loc, ALOAD, 0);
        emitter.emitField(loc, GETFIELD, fieldInfo);
      }
      emitter.emit(loc, ARETURN);
    }
  }
}
