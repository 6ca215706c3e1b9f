/*
 * AST node for merge: a master record plus duplicates, given either as one value or as a list.
 * validate requires a concrete SObject master that the defining type may merge, and duplicates
 * assignable to the master type or to ID. emit pushes the master, then the duplicates, records
 * profiling, calls the merge method and pops its result.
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
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class DmlMergeStatement extends Statement {
    /**
     * Operation used only to name the profiling entry; the merge call itself comes from its own
     * DatabaseMethods entries.
     */
    private static final DmlOperation OP = DmlOperation.MERGE;

    private final Location loc;
    private final Expression expression;
    /**
     * Records merged into the master; either a single value or a list.
     */
    private final Expression duplicateExpression;

    public DmlMergeStatement(AstNode definingNode, Stmnt.DmlMergeStmnt x) {
        super(definingNode);
        this.loc = x.loc;
        this.expression = AstNodeFactory.create(this, x.expr1);
        this.duplicateExpression = AstNodeFactory.create(this, x.expr2);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Master is traversed before the duplicates, matching the order used in validate and emit.
        if (visitor.visit(this, scope)) {
            this.expression.traverse(visitor, scope);
            this.duplicateExpression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        duplicateExpression.validate(symbols, scope);
        // Both operands are validated first so each can report its own errors; if either is
        // invalid, this node is marked invalid and checking stops.
        if (scope.getErrors().isInvalid(expression, duplicateExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        // The master's own type must be a concrete SObject; a list master fails here.
        if (!SObjectTypeInfoUtil.isConcreteSObject(expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("merge.requires.concrete.type", expression.getType()));
            return;
        }

        if (!SObjectTypeInfoUtil.isDmlOperationAllowedStatically(this.getDefiningType(), DmlOperation.MERGE, expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("merge.not.supported", expression.getType()));
            return;
        }

        // For a list of duplicates the element type is compared; a single value is compared as it
        // is.
        TypeInfo duplicateType = CollectionTypeInfoUtil.isList(duplicateExpression.getType()) ?
                CollectionTypeInfoUtil.getElementType(duplicateExpression.getType()) :
                duplicateExpression.getType();

        // Duplicates pass when they can be assigned to the master's type or to ID, for example a
        // list of IDs or one record of the master's type.
        if (!(Distance.get().canAssign(this.getDefiningType(), duplicateType, expression.getType()) ||
                Distance.get().canAssign(this.getDefiningType(), duplicateType, TypeInfos.ID))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.merge.duplicate.records"));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitStatementExecuted(loc, /* only debug */ true, /* respect no statement */ false);

        expression.emit(emitter);
        // The master is pushed before the duplicates, so the merge call finds its two arguments on
        // the stack in that order.
        duplicateExpression.emit(emitter);

        ProfilingType.DML.emit(emitter, loc, OP.getName(expression.getType()));
        // Whether the list form is chosen depends on the duplicates' type, not the master's.
        // The POP below discards the result.
        emitter.emit(loc, CollectionTypeInfoUtil.isList(duplicateExpression.getType()) ? DatabaseMethods.dmlMergeList() : DatabaseMethods.dmlMerge());
        // POP
        emitter.emit(loc, Opcodes.POP);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Returns only the master expression.
     */
    public Expression getExpression() {
        return expression;
    }
}
