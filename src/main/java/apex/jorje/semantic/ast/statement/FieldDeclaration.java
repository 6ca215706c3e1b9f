package apex.jorje.semantic.ast.statement;

import static apex.jorje.data.JadtFactory.variableExpr;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.FINAL;
import static apex.jorje.semantic.symbol.type.ModifierTypeInfos.STATIC;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ALOAD;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.ast.expression.PolymorphicTypes;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.variable.ConstantValue;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.UnitType;

import java.util.Optional;

/**
 * One variable in a field declaration. declarations supplies the shared type and modifiers.
 */
public class FieldDeclaration extends Statement {
  private final FieldDeclarationStatements declarations;
  private final Identifier name;
  private final Expression store;
  private final Expression assignment;
  private final Object constant;
  /**
   * Set in validate. emit and getLoc dereference it, so both require validate to have found the
   * field.
   */
  private FieldInfo fieldInfo;

  public FieldDeclaration(FieldDeclarationStatements declarations, VariableDecl variableDecl) {
    super(declarations);
    this.declarations = declarations;
    this.name = variableDecl.name;

    Expr expr = variableExpr(Optional.empty(), variableDecl.name);
    this.store = AstNodeFactory.createStore(this, expr);

    this.assignment =
        variableDecl
            .assignment
            .map(value -> AstNodeFactory.create(this, value))
            .orElse(Expression.NOOP);

    // Null unless the initializer is a constant. emit uses it to skip final String constants in
    // the static initializer.
    this.constant = ConstantValue.get(variableDecl.assignment);
  }

  public TypeRef getTypeNameUsed() {
    return declarations.getTypeName();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      // Assignment is visited before the store, matching the order the code runs: value first,
      // then store.
      assignment.traverse(visitor, scope);
      store.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // Flags the store as the field's initializing store. It must be set before the store is
    // validated below.
    store.getOptions().isInitialStore = true;

    Variable variable =
        symbols.lookupVariableInfo(
            getDefiningType(), IdentifierContext.OBJECT, getDefiningType(), name);
    if (variable == null) {
      scope.getErrors().markInvalid(this);
      return;
    }
    assert (variable instanceof FieldInfo);
    fieldInfo = (FieldInfo) variable;

    // The declaration context covers only the initializer and is cleared before the store is
    // validated.
    symbols.fields().setDeclaration(name.loc, getDefiningType());
    assignment.validate(symbols, scope);
    symbols.fields().clearDeclaration();

    store.validate(symbols, scope);

    scope
        .getErrors()
        .addIfError(
            this,
            name.loc,
            IdentifierValidator.builder(getDefiningType(), name.value, IdentifierValidator.Type.VARIABLE)
                .validate());

    if (scope.getErrors().isInvalid(assignment, store)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    // NOOP means there is no initializer, so there is nothing to check for assignability.
    if (assignment != Expression.NOOP
        && !PolymorphicTypes.isAssignable(getDefiningType(), assignment, fieldInfo.getType())) {
      scope
          .getErrors()
          .markInvalid(
              this,
              getLabel("illegal.assignment", new Object[] {assignment.getType(), fieldInfo.getType()}));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    boolean isClinit = emitter.getMethodStack().peek().getMethodInfo().isStaticInitialization();

    if (assignment != Expression.NOOP) {
      // if we're doing an <clinit> and  this is a final string (which could be a enum)
      // and a const literal has been assigned to it, we don't want to store it, because
      // the JVM has set the constant pool
      // by the way, we have to check the assignment, because there's a case where
      // we're initializing a local variable that happens to be a final string, but not
      // doing so from a constant.  For example a System.debug(1 + final String = "foo")
      // will create a synthetic string concat clinit field, but we must emit that variable
      if (isClinit
          && fieldInfo.getModifiers().has(FINAL)
          && fieldInfo.getType().getBasicType() == BasicType.STRING
          && constant != null) {
        return;
      }

      emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

      // An instance field of an ordinary class needs `this` (local 0) beneath the value for the
      // store. Static fields and fields of triggers and anonymous units skip this load.
      if (!declarations.getModifiers().has(STATIC)
          && fieldInfo.getDefiningType().getUnitType() != UnitType.TRIGGER
          && fieldInfo.getDefiningType().getUnitType() != UnitType.ANONYMOUS) {
        emitter.emitVar(fieldInfo.getLoc(), ALOAD, 0);
      }
      assignment.emit(emitter);
      // Converts the value to the field's type or casts it, so the store receives the declared
      // type.
      TypeConversion.emitOrCheckCast(
          fieldInfo.getLoc(), emitter, assignment.getType(), fieldInfo.getType());
      store.emit(emitter);
    } else if (!isClinit) {
      emitter.emitStatementExecuted(fieldInfo.getLoc(), true, false);

      UnitType unitType = getDefiningType().getUnitType();
      // When a trigger defines a static singleton it does not assign a default
      // value to it. We are in the middle of emitting the static initializer at
      // this point, so storing null is okay.
      if (unitType == UnitType.ANONYMOUS || unitType == UnitType.TRIGGER) {
        // Only anonymous and trigger units store an explicit null. Other units rely on the field's
        // default value.
        emitter.emit(fieldInfo.getLoc(), ACONST_NULL);
        store.emit(emitter);
      }
    }
  }

  @Override
  public Location getLoc() {
    return fieldInfo.getLoc();
  }

  public FieldInfo getFieldInfo() {
    return fieldInfo;
  }
}
