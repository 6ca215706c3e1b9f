/*
 * Compiles a read of one list element, written as a list expression followed by an index.
 * Validation checks the list and index types and gives this node the list's element type, and emit
 * leaves that element on the operand stack. The children are visited, validated and emitted list
 * first, then index. When the node is flagged as a special assignment, it also keeps the list and
 * index on the stack for the store that the enclosing assignment emits afterwards.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class ArrayLoadExpression extends Expression {
    private final Location loc;
    private final Expression expression;
    private final Expression index;

    public ArrayLoadExpression(AstNode definingNode, Expr.ArrayExpr expr) {
        super(definingNode);

        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(this, expr.expr);
        this.index = AstNodeFactory.create(this, expr.index);

    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
            index.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        index.validate(symbols, scope);

        // If either child already failed, this node is marked invalid with no message of its own,
        // so the same error is not reported a second time here.
        if (scope.getErrors().isInvalid(expression, index)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        if (!CollectionTypeInfoUtil.isList(expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.type", expression.getType()));
        } else {
            setType(CollectionTypeInfoUtil.getElementType(expression.getType()));
        }

        // The index must be exactly Integer. This check runs even when the list check failed, so
        // one node can collect both errors.
        if (!index.getType().equals(TypeInfos.INTEGER)) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.list.index.type", TypeInfos.INTEGER, index.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        index.emit(emitter);

        if (getOptions().isSpecialAssignment) {
            // Keep a copy of the list and index for the following store
            emitter.emit(Locations.NONE, Opcodes.DUP2);
        }

        // Duplicates the index and tests the copy, so a null index throws at this node's location
        // instead of reaching the get call.
        emitter.emit(Locations.NONE, Opcodes.DUP);
        Label notNull = new Label();
        emitter.emitJump(loc, Opcodes.IFNONNULL, notNull);
        emitter.emit(loc, SystemMethods.throwListIndexNull());
        emitter.emit(notNull);

        // The get call yields a value that is passed, together with the element type's bytecode
        // name, to the system convert call, and is then converted from Object to the element type.
        emitter.emit(loc, ListMethods.getBytecode());
        emitter.push(Locations.NONE, getType().getBytecodeName());
        emitter.emit(Locations.NONE, SystemMethods.convert());
        TypeConversion.emit(Locations.NONE, emitter, TypeInfos.OBJECT, getType());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
