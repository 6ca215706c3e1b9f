/*
 * AST node for delete, applied to one SObject or a list of SObjects. validate checks the operand,
 * then that its type is SObject, then whether delete is statically allowed for that type from the
 * defining type. emit pushes the operand, records a DML profiling entry, calls the database delete
 * method and discards its result.
 */
package apex.jorje.semantic.ast.statement;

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
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class DmlDeleteStatement extends Statement {
    /**
     * The single operation this class handles; it names the profiling entry and selects the
     * database method.
     */
    private static final DmlOperation OP = DmlOperation.DELETE;
    private final Location loc;
    private final Expression expression;

    public DmlDeleteStatement(AstNode definingNode, Stmnt.DmlDeleteStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The operand is traversed only when visit returns true; visitEnd runs in both cases.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // An operand that is already invalid makes this statement invalid without adding another
        // message.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo typeToCheck = expression.getType();
        // For a list of SObjects the element type is checked, so List<T> is tested as T.
        if (SObjectTypeInfoUtil.isSObjectList(typeToCheck)) {
            typeToCheck = CollectionTypeInfoUtil.getElementType(typeToCheck);
        }
        // Any other type, such as String or a list of Strings, is reported with the operand's full
        // type.
        if (typeToCheck.getBasicType() != BasicType.SOBJECT) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        // Final check, so failing it records an error but needs no early return.
        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.DELETE, typeToCheck)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", DmlOperation.DELETE.getApexName(), expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // The executed marker is emitted before the operand, so it comes before any code the
        // operand runs.
        emitter.emitStatementExecuted(loc, /* only debug */ true, /* respect no statement */ false);

        expression.emit(emitter);
        // Profiling entry named from the operation and the operand type, placed between the
        // operand push and the database call.
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // A list value uses the list form of the call; anything else uses the single-record form.
        // The POP below discards the call's result so the stack stays balanced for a statement.
        emitter.emit(loc, CollectionTypeInfoUtil.isList(expression.getType()) ? DatabaseMethods.dmlList(OP) : DatabaseMethods.dml(OP));
        // POP
        emitter.emit(loc, Opcodes.POP);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public Expression getExpression() {
        return expression;
    }
}
