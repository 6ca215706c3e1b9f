/*
 * AST node for undelete, applied to an SObject, a list of SObjects, or a list of IDs. validate
 * checks the operand, its type, and a static permission for that type. emit pushes the operand,
 * records a DML profiling entry, chooses among three database calls by operand type, and pops the
 * result.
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
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class DmlUndeleteStatement extends Statement {
    /**
     * Operation naming the profiling entry and the generic single-record and list calls.
     */
    private static final DmlOperation OP = DmlOperation.UNDELETE;
    private final Location loc;
    private final Expression expression;

    public DmlUndeleteStatement(AstNode definingNode, Stmnt.DmlUndeleteStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The operand is visited only when visit returns true; visitEnd runs regardless.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // An invalid operand stops validation, and this node is marked invalid without another
        // message.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The operand's own type is tested and not unwrapped first: a single SObject passes, and
        // so does any list accepted by isSObjectList.
        if (!((expression.getType().getBasicType() == BasicType.SOBJECT) || (SObjectTypeInfoUtil.isSObjectList(expression.getType())))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.dml.type", expression.getType()));
            return;
        }

        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.DELETE, expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("dml.operation.not.allowed", DmlOperation.UNDELETE.getApexName(), expression.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // Executed marker precedes the operand's code.
        emitter.emitStatementExecuted(loc, /* only debug */ true, /* respect no statement */ false);

        expression.emit(emitter);
        // Profiling uses the operand's full type, so a list and a single record produce different
        // names.
        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // A list of IDs uses the dedicated ID undelete call, any other list the list call, and a
        // single value the single-record call. The POP below discards the result.
        emitter.emit(loc, CollectionTypeInfoUtil.isList(expression.getType()) ?
                (CollectionTypeInfoUtil.getElementType(expression.getType()).getBasicType() == BasicType.ID ?
                        DatabaseMethods.dmlUndeleteId() :
                        DatabaseMethods.dmlList(OP)) :
                DatabaseMethods.dml(OP));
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
