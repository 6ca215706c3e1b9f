/*
 * Compiles a write into one list element. It validates the same way as a list read, then emits a
 * list set call whose value operand is already on the stack, pushed by the enclosing assignment.
 * In a plain assignment it evaluates the list and index itself. In a compound assignment it relies
 * on the list and index that the matching load kept with DUP2.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ArrayStoreExpression extends Expression {
    private final Location loc;
    private final Expression expression;
    private final Expression index;

    public ArrayStoreExpression(AstNode definingNode, Expr.ArrayExpr expr) {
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

        if (scope.getErrors().isInvalid(expression, index)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        if (!CollectionTypeInfoUtil.isList(expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.list.type", expression.getType()));
        } else {
            setType(CollectionTypeInfoUtil.getElementType(expression.getType()));
        }

        if (!index.getType().equals(TypeInfos.INTEGER)) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.list.index.type", TypeInfos.INTEGER, index.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // For a top-level compound assignment the stack holds list, index, value. This swap and
        // the one below cancel out: list, index, value becomes list, value, index, and then list,
        // index, value again.
        if (getOptions().isSpecialAssignment) {
            // If this is a special assignment the top level expression will
            // handle evaluating left and right. No need to evaluate here.
            emitter.emit(Locations.NONE, Opcodes.SWAP);
        } else {
            // In a plain store the stack starts with the value. Pushing the list gives value,
            // list, and the swap gives list, value. The index gives list, value, index, and the
            // final swap leaves list, index, value for the set call.
            expression.emit(emitter);
            emitter.emit(Locations.NONE, Opcodes.SWAP);
            index.emit(emitter);
        }
        emitter.emit(Locations.NONE, Opcodes.SWAP);
        emitter.emit(loc, ListMethods.setBytecode());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
