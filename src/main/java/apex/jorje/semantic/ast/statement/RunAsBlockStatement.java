/*
 * Models a runAs block, which takes one argument and runs a body under it. Validation requires
 * exactly one argument whose type is a system version, a package version or the User sObject, and
 * stores that type for emit. Emit reserves a local slot, pushes the argument and calls a setup
 * method chosen by the type. It stores the resulting stack value and registers a finally handler
 * that reloads it and calls the matching cleanup. The body is emitted inside that try region.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import java.util.List;

import org.objectweb.asm.Opcodes;

public class RunAsBlockStatement extends Statement {
  private final List<Expression> parameters;
  private final Statement statement;
  private final Location loc;
  /**
   * Assigned only in validate, once the count and validity checks pass; emit reads it to pick the
   * setup and cleanup pair.
   */
  private TypeInfo paramType;

  public RunAsBlockStatement(AstNode definingNode, Stmnt.RunAsBlock x) {
    super(definingNode);
    this.loc = x.loc;
    this.parameters = AstNodeFactory.createExpressions(this, x.inputParameters);
    this.statement = AstNodeFactory.create(this, x.stmnt);
    setReturnable(statement);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (Expression parameter : parameters) {
        parameter.traverse(visitor, scope);
      }
      statement.traverse(visitor, scope);
    }

    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    for (Expression parameter : parameters) {
      parameter.validate(symbols, scope);
    }
    statement.validate(symbols, scope);


    // Arity is checked before child errors, so a wrong argument count always gets the runas
    // message, and validation stops there.
    if (parameters.size() != 1) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.runas"));
      return;
    }

    if (scope.getErrors().isInvalid(parameters, statement)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    paramType = parameters.get(0).getType();
    // Any type other than the three accepted ones is rejected with the same runas message.
    if (!TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION) &&
        !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION) &&
        !TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.runas"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    MethodStack.MethodContext method = emitter.getMethodStack().peek();

    // This slot holds the value saved after setup, which the cleanup code reloads.
    int index = method.getLocalVariables().add();

    for (Expression parameter : parameters) {
      parameter.emit(emitter);
    }

    Emit finallyEmit;

    // User is tested first, and the two version types share one setup and cleanup pair.
    if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SOBJECT_USER)) {
      emitter.emit(Locations.NONE, SystemMethods.runAsUserSetup());
      finallyEmit = getFinallyEmitter(index, SystemMethods.runAsUserCleanup());
    } else if (TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.SYSTEM_VERSION) ||
        TypeInfoEquivalence.isEquivalent(paramType, InternalTypeInfos.PACKAGE_VERSION)) {
      emitter.emit(Locations.NONE, SystemMethods.runAsVersionSetup());
      finallyEmit = getFinallyEmitter(index, SystemMethods.runAsVersionCleanup());
    } else {
      // Validation rejects every other type, so this is reached only if emit runs on an
      // unvalidated node.
      throw new UnexpectedCodePathException();
    }

    // Saves the value left on the stack after setup into the reserved slot.
    emitter.emitVar(Locations.NONE, Opcodes.ASTORE, index);

    // Registering cleanup as a finally handler lets code leaving the body early, such as
    // ReturnStatement's emitFinallyJumps, emit the cleanup too.
    emitter.getTryCatchFinallyStack().push(finallyEmit);
    emitter.getTryCatchFinallyStack().startTryBlock();
    statement.emit(emitter);
    emitter.getTryCatchFinallyStack().endBlock();

    // At the end of a successful try, the finally block is not emitted again
    emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  /**
   * Builds the cleanup code: reload the saved value from the slot, then call the given cleanup
   * method.
   */
  private Emit getFinallyEmitter(int index, AsmMethod cleanup) {
    return emitter -> {
      emitter.emitVar(Locations.NONE, Opcodes.ALOAD, index);
      emitter.emit(Locations.NONE, cleanup);
    };
  }
}
