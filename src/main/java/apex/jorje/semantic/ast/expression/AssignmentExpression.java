/*
 * Compiles an assignment. The left side becomes a store node, and the right side is either the
 * plain right expression or, for compound operators, a binary expression over a fresh load of the
 * left side. Emit evaluates the right side, converts or casts it to the left side's type, and
 * keeps a copy when an outer expression uses the value. It then runs the store, which consumes the
 * value. For list elements, the store and load are linked through the special-assignment flag.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.TypeConversion.Conversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class AssignmentExpression extends Expression {
    private final Expression left;
    private final Expression right;

    private final Location loc;

    public AssignmentExpression(AstNode definingNode, Expr.AssignmentExpr expr) {
        super(definingNode);

        left = createStore(this, expr);
        right = createAssignment(this, expr);

        loc = Locations.from(expr);
    }

    private static Expression createStore(AssignmentExpression definingNode,
            Expr.AssignmentExpr expr) {
        Expression left = AstNodeFactory.createStore(definingNode, expr.left);
        // Any operator other than plain = flags the store. For example, in a[i] += 2 the store
        // skips evaluating a and i and uses the copies the load left on the stack.
        if (expr != null && expr.op != AssignmentOp.EQUALS) {
            // Mark non-"=" children as needing special assignment
            // storage / loading logic
            left.getOptions().isSpecialAssignment = true;
        }
        return left;
    }

    private static Expression createAssignment(AssignmentExpression definingNode,
            Expr.AssignmentExpr expr) {
        // A missing operator yields the INVALID expression in place of a right side.
        if (expr.op == null) {
            return Expression.INVALID;
        } else if (expr.op == AssignmentOp.EQUALS) {
            return AstNodeFactory.create(definingNode, expr.right);
        } else {
            // Compound assignment: load the current value of the left side
            // and combine it with the right side
            Expression left = AstNodeFactory.create(definingNode, expr.left);
            left.getOptions().isSpecialAssignment = true;

            return new BinaryExpression(
                    definingNode,
                    Locations.from(expr.left),
                    left,
                    expr.op.getBinaryOp(),
                    AstNodeFactory.create(definingNode, expr.right));
        }
    }

    private Conversion convert(Emitter emitter) {
        /*
         * Stores into a list element use a plain CHECKCAST instead of the usual
         * conversion, except when the element type is an SObject.
         */
        return ExpressionUtil.isArrayStoreExpression(left) &&
                        left.getType().getBasicType() != BasicType.SOBJECT
                ? Conversion.CAST
                : TypeConversion.emit(
                        loc,
                        emitter,
                        right.getType(),
                        getType());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // the right side is validated before the left side
        right.validate(symbols, scope);
        left.validate(symbols, scope);

        // If either child failed, this node is marked invalid with no message of its own and gets
        // no type.
        if (scope.getErrors().isInvalid(right, left)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // On success the expression takes the left side's type, which is the target type of the
        // conversion in emit.
        if (PolymorphicTypes.isAssignable(getDefiningType(), right, left.getType())) {
            setType(left.getType());
        } else {
            scope.getErrors().markInvalid(
                    this,
                    I18nSupport.getLabel("illegal.assignment", right.getType(), left.getType()));
        }
    }

    @Override
    public void emit(Emitter emitter) {
        right.emit(emitter);

        Conversion result = convert(emitter);
        // The CHECKCAST is emitted only when the conversion result asks for it, and its cast type
        // is derived from this expression's type.
        if (result.emitCheckCast()) {
            emitter.emitType(
                    loc,
                    Opcodes.CHECKCAST,
                    TypeConversion.checkCastType(getType()));
        }
        // When an outer expression uses the value, as in x = y = 5, the duplicate stays on the
        // stack after the store consumes the other copy.
        if (!isTopLevel()) {
            emitter.emit(loc, Opcodes.DUP);
        }

        left.emit(emitter);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
