/*
 * Models a return statement with an optional value. Validation checks the return against the
 * enclosing method, and the first rule broken decides the single error reported. Emission records
 * the statement as executed and pushes the value converted to the method's return type. It then
 * emits pending finally code and the return instruction. When a value must survive finally code,
 * it is parked in a temporary local slot.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ReturnStatement extends Statement {
  private final Expression expression;
  private final Location loc;

  public ReturnStatement(AstNode definingNode, Stmnt.ReturnStmnt stmnt) {
    super(definingNode);
    this.loc = stmnt.loc;
    // A missing value becomes Expression.NOOP, and the rest of this class compares against NOOP to
    // mean no value.
    this.expression = stmnt.expr.map(value -> AstNodeFactory.create(this, value)).orElse(Expression.NOOP);

    // A return is always returnable.
    setReturnable(true);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    expression.validate(symbols, scope);

    // If the expression is already invalid, none of the return-specific checks below run.
    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
    } else if (scope.isOutsideMethod()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.from.non.method"));
    } else if (isTriggerInvoke(scope.getMethod()) && expression != Expression.NOOP) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.trigger.return"));
    } else if (scope.getMethod().isConstructor() && expression != Expression.NOOP) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor.return"));
    } else if (expression != Expression.NOOP && !scope.getMethod().hasReturnValue()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.void"));
    } else if (expression == Expression.NOOP && scope.getMethod().hasReturnValue()) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.return.non.void", scope.getMethod().getReturnType()));
    } else if (expression != Expression.NOOP &&
        !Distance.get().canAssign(getDefiningType(), expression.getType(), scope.getMethod().getReturnType())) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.conversion", expression.getType(), scope.getMethod().getReturnType()));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    MethodStack.MethodContext method = emitter.getMethodStack().peek();

    emitter.emitStatementExecuted(loc, true, false);

    if (expression != Expression.NOOP) {
      expression.emit(emitter);
      // Converts the value on the stack to the declared return type.
      TypeConversion.emit(loc, emitter, expression.getType(), method.getMethodInfo().getReturnType());
    }

    // Finally code runs between computing the value and returning it. The value is stored in a
    // borrowed local, the finally jumps run, and it is reloaded and the slot freed.
    if (method.getMethodInfo().hasReturnValue() && emitter.getTryCatchFinallyStack().hasFinally()) {
      int position = method.getLocalVariables().get();
      emitter.emitVar(Locations.NONE, Opcodes.ASTORE, position);
      emitter.getTryCatchFinallyStack().emitFinallyJumps();
      emitter.emitVar(Locations.NONE, Opcodes.ALOAD, position);
      method.getLocalVariables().clear(position);
    } else {
      emitter.getTryCatchFinallyStack().emitFinallyJumps();
    }

    // Every returned value uses ARETURN, so values are returned as object references.
    emitter.emit(loc, expression == Expression.NOOP ? Opcodes.RETURN : Opcodes.ARETURN);
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  /**
   * Identifies a trigger's invoke method by its unit type and exact method name.
   */
  private boolean isTriggerInvoke(MethodInfo method) {
    return method.getDefiningType().getUnitType() == UnitType.TRIGGER && method.getName().equals("invoke");
  }
}
