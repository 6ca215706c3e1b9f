/*
 * Represents an update DML statement over a single expression. validate checks that the expression
 * is valid and is an SObject or a list of SObjects, and that update is allowed statically for the
 * defining type. emit then evaluates the expression and records a DML profiling event. It then
 * calls the single or list database DML method and discards that call's result.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isDmlOperationAllowedStatically;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isSObjectList;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

public class DmlUpdateStatement extends Statement {
  /**
   * Drives the static permission check, the profiling event name and the choice of database
   * method, so all three refer to the same operation.
   */
  private static final DmlOperation OP = DmlOperation.UPDATE;
  private final Location loc;
  private final Expression expression;

  public DmlUpdateStatement(AstNode definingNode, Stmnt.DmlUpdateStmnt dmlUpdateStmnt) {
    super(definingNode);
    this.loc = dmlUpdateStmnt.loc;
    this.expression = AstNodeFactory.create(this, dmlUpdateStmnt.expr);
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // Children are walked only when the visitor accepts this node, but visitEnd is called either
    // way.
    if (visitor.visit(this, scope)) {
      expression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    expression.validate(symbols, scope);

    // An invalid expression marks this statement invalid with no message of its own, so the type
    // checks below never run on an expression that failed.
    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    // Check to make sure we have an SObject
    TypeInfo typeToCheck = expression.getType();
    // A list of SObjects is checked by its element type, so List<Account> is checked as Account; a
    // single SObject is checked as it stands.
    if (isSObjectList(typeToCheck)) {
      typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
    }

    if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
      // The message reports the original expression type, not the unwrapped element type.
      scope.getErrors().markInvalid(this, getLabel("invalid.dml.type", new Object[] {expression.getType()}));
      return;
    }

    // Check to see if we can modify
    if (!isDmlOperationAllowedStatically(getDefiningType(), OP, typeToCheck)) {
      scope
          .getErrors()
          .markInvalid(
              this,
              getLabel(
                  "dml.operation.not.allowed",
                  new Object[] {DmlOperation.UPDATE.getApexName(), expression.getType()}));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    emitter.emitStatementExecuted(loc, true, false);
    expression.emit(emitter);

    // Construct profiling event
    ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

    // Construct update event
    emitter.emit(
        loc, isList(expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));

    // Drops the value the DML call leaves on the operand stack, so the statement leaves the stack
    // as it found it.
    emitter.emit(loc, POP);
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  public Expression getExpression() {
    return expression;
  }
}
