/*
 * Checks and emits the unary prefix operators. The constructor always builds the operand. For ++
 * and -- it also builds a separate store of the same source expression and a value expression
 * `operand ± 1` that reads through the operand. validate sends ++ and -- to validateIncrement and
 * checks the other operators against the operand's basic type. emit computes and stores the new
 * value for ++ and --, and otherwise unboxes, applies the operator and boxes again.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.PrefixOp;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

/**
 * `+x`, `-x`, `!x`, `~x`, and `++x` / `--x`, which store `x + 1` / `x - 1` back into x and have the
 * new value. The operand of ++ and -- is built twice, as a load and as a store, like the left side
 * of a compound assignment.
 */
public class PrefixExpression extends Expression {
    private final Location loc;
    private final PrefixOp op;
    private final Expression operand;
    /** For ++ and -- only: the store and the value stored; null otherwise. */
    private final Expression store;
    private final Expression value;

    public PrefixExpression(AstNode definingNode, Expr.PrefixExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.op = expr.op;
        this.operand = AstNodeFactory.create(this, expr.expr);
        // The store is built from the same parse node as the operand, while the operand becomes
        // the load inside value.
        if (op.isIncOrDec()) {
            this.store = createStore(this, expr.expr, operand);
            // INC maps to addition and DEC to subtraction. For example, `++i` with i = 4 gives
            // value 4 + 1 = 5, which is then stored.
            this.value = increment(this, loc, operand, op == PrefixOp.INC ? BinaryOp.ADDITION : BinaryOp.SUBTRACTION);
        } else {
            this.store = null;
            this.value = null;
        }
    }

    /**
     * The store of an operand of ++ or --; it and its load keep the list and index of a list
     * element for each other.
     */
    static Expression createStore(AstNode definingNode, Expr expr, Expression load) {
        Expression store = AstNodeFactory.createStore(definingNode, expr);
        store.getOptions().isSpecialAssignment = true;
        load.getOptions().isSpecialAssignment = true;
        return store;
    }

    static Expression increment(AstNode definingNode, Location loc, Expression load, BinaryOp op) {
        // The literal is always the Integer 1 whatever the operand's type. The BinaryExpression
        // decides the resulting type, and emit later converts it back to the store's type.
        return new BinaryExpression(definingNode, loc, load, op,
                new LiteralExpression(definingNode, new Expr.LiteralExpr(loc, LiteralType.INTEGER, 1)));
    }

    /**
     * Checks ++ and -- on a numeric operand that can be stored to, and sets the node's type.
     */
    static void validateIncrement(Expression node, Object op, Expression store, Expression value,
            SymbolResolver symbols, ValidationScope scope) {
        // The store first: value reads the same operand again and would repeat its errors.
        store.validate(symbols, scope);
        if (scope.getErrors().isInvalid(store)) {
            scope.getErrors().markInvalid(node);
            return;
        }
        // The check uses the store's type, that is, the variable's type. For example, `++b` on a
        // Boolean fails with invalid.unary.operand.
        if (!isNumber(store.getType())) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.unary.operand", op, store.getType()));
            return;
        }
        value.validate(symbols, scope);
        if (scope.getErrors().isInvalid(value)) {
            scope.getErrors().markInvalid(node);
        } else {
            // The node takes the store's type rather than the value's, so the result matches the
            // variable it is written back to.
            node.setType(store.getType());
        }
    }

    /**
     * Only these four basic types count as numbers; any other type gives false.
     */
    static boolean isNumber(TypeInfo type) {
        BasicType basic = type.getBasicType();
        return basic == BasicType.INTEGER || basic == BasicType.LONG || basic == BasicType.DOUBLE
                || basic == BasicType.DECIMAL;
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
        // The operand is not validated separately here, because value contains it and
        // validateIncrement validates value.
        if (op.isIncOrDec()) {
            validateIncrement(this, op, store, value, symbols, scope);
            return;
        }
        operand.validate(symbols, scope);
        if (scope.getErrors().isInvalid(operand)) {
            scope.getErrors().markInvalid(this);
            return;
        }
        TypeInfo type = operand.getType();
        BasicType basic = type.getBasicType();
        boolean valid;
        switch (op) {
            // NOT needs a Boolean and BITWISE_NOT needs an Integer or Long. The remaining
            // operators, plus and minus, accept any of the four number types.
            case NOT:
                valid = basic == BasicType.BOOLEAN;
                break;
            case BITWISE_NOT:
                valid = basic == BasicType.INTEGER || basic == BasicType.LONG;
                break;
            default:
                valid = isNumber(type);
                break;
        }
        if (valid) {
            setType(type);
        } else {
            // On failure the node keeps no type.
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.unary.operand", op, type));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        if (op.isIncOrDec()) {
            value.emit(emitter);
            // Converts the sum or difference from the value's type to the store's type before it
            // is written.
            TypeConversion.emitOrCheckCast(loc, emitter, value.getType(), getType());
            // When the result is used, a copy stays on the stack after the store consumes the
            // other. A statement of its own needs no copy.
            if (!isTopLevel()) {
                emitter.emit(loc, Opcodes.DUP);
            }
            store.emit(emitter);
            return;
        }

        operand.emit(emitter);
        // Unary plus leaves the operand's value unchanged, so there is no unboxing or boxing.
        if (op == PrefixOp.POSITIVE) {
            return;
        }
        // The operators work on primitives, so the value is unboxed here and boxed again at the
        // end.
        emitter.unbox(getType());
        switch (op) {
            case NEGATIVE:
                BinaryExpression.emitNegate(emitter, loc, getType());
                break;
            case NOT:
                // A Boolean is 0 or 1 as an int, so XOR with 1 flips it: 1 ^ 1 = 0 and 0 ^ 1 = 1.
                emitter.push(loc, 1);
                emitter.emit(loc, Opcodes.IXOR);
                break;
            default:
                // Bitwise not is XOR with -1, which has all bits set. For example, 5 ^ -1 = -6,
                // the same as ~5. Long values need a long -1 and LXOR.
                if (getType().getBasicType() == BasicType.LONG) {
                    emitter.push(loc, -1L);
                    emitter.emit(loc, Opcodes.LXOR);
                } else {
                    emitter.push(loc, -1);
                    emitter.emit(loc, Opcodes.IXOR);
                }
                break;
        }
        emitter.box(getType());
    }

    public PrefixOp getOp() {
        return op;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
