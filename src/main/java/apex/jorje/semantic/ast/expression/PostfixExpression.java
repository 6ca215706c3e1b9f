/*
 * Models a postfix increment or decrement. The constructor builds three child nodes using
 * PrefixExpression helpers: the operand, a store node, and a value node holding the operand
 * stepped by one. Validation receives the store and value nodes. Emission has two paths. A
 * top-level use computes only the stepped value and stores it. A nested use computes the step
 * itself from a duplicated old value, so the old value is what remains beneath for the enclosing
 * expression. Both paths end with the store.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import org.objectweb.asm.Opcodes;

/**
 * `x++` and `x--`: store `x + 1` / `x - 1` back into x and have the old value, a copy taken before
 * the step.
 */
public class PostfixExpression extends Expression {
    private final Location loc;
    private final PostfixOp op;
    private final Expression operand;
    private final Expression store;
    private final Expression value;

    public PostfixExpression(AstNode definingNode, Expr.PostfixExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.op = expr.op;
        this.operand = AstNodeFactory.create(this, expr.expr);
        // The store is built from both the parsed expression and the operand node, and emit ends
        // with it on both paths.
        this.store = PrefixExpression.createStore(this, expr.expr, operand);
        // The prebuilt stepped value is read by validation and by the top-level emit path; the
        // nested path recomputes the step inline instead.
        this.value = PrefixExpression.increment(this, loc, operand, step());
    }

    private BinaryOp step() {
        // INC maps to ADDITION; every other op falls to SUBTRACTION.
        return op == PostfixOp.INC ? BinaryOp.ADDITION : BinaryOp.SUBTRACTION;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            operand.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        PrefixExpression.validateIncrement(this, op, store, value, symbols, scope);
    }

    @Override
    public void emit(Emitter emitter) {
        // Top-level: no copy of the old value is kept, so the stepped value goes straight into the
        // store.
        if (isTopLevel()) {
            value.emit(emitter);
            TypeConversion.emitOrCheckCast(loc, emitter, value.getType(), getType());
        } else {
            // [old] -> [old, old] -> [old, new]: the store takes the new value.
            operand.emit(emitter);
            TypeConversion.emitOrCheckCast(loc, emitter, operand.getType(), getType());
            emitter.emit(loc, Opcodes.DUP);
            // The DUP copies the boxed, cast value; only the top copy is unboxed for arithmetic,
            // so the copy left below keeps the boxed form.
            emitter.unbox(getType());
            // The literal one must match the arithmetic type: for a Long operand 1L is pushed so
            // emitOperator sees two longs; Decimal gets valueOf applied to the string "1"; other
            // types get int 1.
            switch (getType().getBasicType()) {
                case LONG:
                    emitter.push(loc, 1L);
                    break;
                case DOUBLE:
                    emitter.push(loc, 1.0);
                    break;
                case DECIMAL:
                    emitter.push(loc, "1");
                    emitter.emit(loc, DecimalMethods.valueOfBytecode());
                    break;
                default:
                    emitter.push(loc, 1);
                    break;
            }
            BinaryExpression.emitOperator(emitter, loc, step(), getType());
            // Boxing again gives the store the same representation as the copy still below it.
            emitter.box(getType());
        }
        store.emit(emitter);
    }

    public PostfixOp getOp() {
        return op;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
