/*
 * Represents an upsert DML statement with an optional external-id field. validate checks, in
 * order, that the expression is valid and is an SObject or SObject list, and that insert or update
 * is allowed. It then checks that upsert is allowed. When a field is named, it checks that the
 * field is a lookup field on a concrete SObject type and caches its FieldInfo. emit pushes the
 * expression and then three string arguments: type name, field name and namespace, or three nulls
 * when no field is given. It then records a profiling event, calls the single or list upsert
 * method and pops the result. The FieldInfo cached by validate supplies the field name that emit
 * uses.
 */
package apex.jorje.semantic.ast.statement;

import static apex.jorje.semantic.compiler.Namespace.isEmptyOrNull;
import static apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil.isList;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isConcreteSObject;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isConcreteSObjectList;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isDmlOperationAllowedStatically;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isLookupField;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isQualifiedField;
import static apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil.isSObjectList;
import static apex.jorje.semantic.symbol.type.common.TypeInfoUtil.peelType;
import static apex.jorje.services.I18nSupport.getLabel;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.POP;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.util.Optional;

public class DmlUpsertStatement extends Statement {
  private static final DmlOperation OP = DmlOperation.UPSERT;
  private final Location loc;
  private final Expression expression;
  private final Optional<FieldIdentifier> fieldIdentifier;

  /**
   * Left unassigned by the constructor; validate sets it only when a field identifier is present
   * and passes every check.
   */
  private Optional<FieldInfo> fieldIdentifierFieldInfo;

  public DmlUpsertStatement(AstNode definingNode, Stmnt.DmlUpsertStmnt dmlUpsertStmnt) {
    super(definingNode);
    this.loc = dmlUpsertStmnt.loc;
    this.expression = AstNodeFactory.create(this, dmlUpsertStmnt.expr);
    this.fieldIdentifier = dmlUpsertStmnt.id;
  }

  /**
   * Returns the name unchanged when the type has no namespace or the name is already qualified by
   * it; otherwise it prefixes the namespace and "__". For example, namespace ns and field Ext__c
   * give ns__Ext__c.
   */
  private static String buildFieldName(TypeInfo type, String fieldName) {
    if (isEmptyOrNull(type.getNamespace())) {
      return fieldName;
    } else {
      return isQualifiedField(type.getNamespace(), fieldName)
          ? fieldName
          : (type.getNamespace().toString() + "__" + fieldName);
    }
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

    if (scope.getErrors().isInvalid(expression)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    // Unlike update, the expression type is tested directly, so either a single SObject or a list
    // of SObjects passes.
    if (expression.getType().getBasicType() != BasicType.SOBJECT
        && !isSObjectList(expression.getType())) {
      scope.getErrors().markInvalid(this, getLabel("invalid.dml.type", new Object[] {expression.getType()}));
      return;
    }

    // Fails only when both insert and update are disallowed; if either is allowed, control goes on
    // to the separate upsert check.
    if (!isDmlOperationAllowedStatically(getDefiningType(), DmlOperation.INSERT, expression.getType())
        && !isDmlOperationAllowedStatically(getDefiningType(), DmlOperation.UPDATE, expression.getType())) {
      scope.getErrors().markInvalid(this, getLabel("dml.not.allowed", new Object[] {expression.getType()}));
      return;
    }

    // Now check upsert permissions
    if (!isDmlOperationAllowedStatically(getDefiningType(), DmlOperation.UPSERT, expression.getType())) {
      scope
          .getErrors()
          .markInvalid(
              this,
              getLabel(
                  "dml.operation.not.allowed",
                  new Object[] {DmlOperation.UPSERT.getApexName(), expression.getType()}));
      return;
    }

    // Custom field
    fieldIdentifier
        .ifPresent(
            fi -> {
              // We will be pounding on this a lot, so we re-calculate it once.
              TypeInfo typeToValidate = isConcreteSObjectList(expression.getType())
                      ? CollectionTypeInfoUtil.getElementType(expression.getType())
                      : expression.getType();

              // Can only validate against a concrete type
              if (!isConcreteSObject(typeToValidate)) {
                scope
                    .getErrors()
                    .markInvalid(this, getLabel("upsert.requires.concrete.type"));
                return;
              }

              // Validate lookup field
              if (!isLookupField(typeToValidate, fi.field.value)) {
                scope
                    .getErrors()
                    .markInvalid(
                        this,
                        getLabel(
                            "upsert.invalid.field",
                            new Object[] {
                              PrinterUtil.get()
                                  .getFactory()
                                  .fieldIdentifierPrinter()
                                  .print(fi, new PrintContext())
                            }));
                return;
              }
              // Caches the resolved field so emit can use the member's own name instead of the
              // source text.
              fieldIdentifierFieldInfo =
                  Optional.of(typeToValidate.fields().get(symbols, this.getDefiningType(), fi.field.value, false));
            });
  }

  @Override
  public void emit(Emitter emitter) {
    emitter.emitStatementExecuted(loc, true, false);
    expression.emit(emitter);

    // Push the three additional upsert arguments (String, String, String)
    Emit arguments =
        fieldIdentifier
            .<Emit>map(
                fi ->
                    (Emitter innerEmitter) -> {
                      TypeInfo type = peelType(expression.getType());
                      // Use expression type field (in case of inheritance), else fallback to soql text
                      String fieldName =
                          fieldIdentifierFieldInfo.map(Member::getName).orElse(fi.field.value);
                      // Push order is type name, then qualified field name, then namespace; the
                      // upsert method reads its three string arguments in this order.
                      innerEmitter.push(loc, type.getApexName());
                      innerEmitter.push(loc, buildFieldName(type, fieldName));
                      // TODO throw an exception if namespace empty
                      innerEmitter.push(loc, type.getNamespace().getGlobal());
                    })
            .orElseGet(
                () ->
                    (Emitter innerEmitter) -> {
                      // No external id field: pass nulls
                      innerEmitter.emit(loc, ACONST_NULL);
                      // Three nulls keep the argument count the same as in the field case, so one
                      // upsert method signature serves both.
                      innerEmitter.emit(loc, ACONST_NULL);
                      innerEmitter.emit(loc, ACONST_NULL);
                    });
    // Emitted after the expression, so the three arguments sit above the record or list on the
    // stack.
    arguments.emit(emitter);

    // Construct profiling event
    ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));

    // Construct upsert event
    emitter.emit(
        loc,
        isList(expression.getType()) ? DatabaseMethods.dmlUpsertList() : DatabaseMethods.dmlUpsert());

    // Discards the upsert call's result so the statement leaves the operand stack balanced.
    emitter.emit(loc, POP);
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  public Expression getExpression() {
    return expression;
  }

  public Optional<FieldIdentifier> getFieldIdentifier() {
    return fieldIdentifier;
  }
}
