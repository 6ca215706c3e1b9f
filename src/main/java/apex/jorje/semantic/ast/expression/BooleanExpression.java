/*
 * Models a binary boolean expression, either a comparison or a logical AND/OR, checks its operand
 * types and compiles it to JVM bytecode that leaves a boxed Boolean on the operand stack. validate
 * must run before emit, because it computes commonType, which operatorValidate and every
 * comparison path read. emitComparison evaluates both operands and then either jumps to falseLabel
 * or falls through to trueLabel. emit turns those two outcomes into a pushed true or false that
 * meet at exit. AND and OR chains are flattened by foldExpressions and short-circuit, jumping
 * straight through the labels of nested comparisons. Operands that may be null get explicit null
 * checks, so a null settles the result by operator instead of being unboxed.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.GOTO;
import static org.objectweb.asm.Opcodes.IFEQ;
import static org.objectweb.asm.Opcodes.IFNE;
import static org.objectweb.asm.Opcodes.IFNONNULL;
import static org.objectweb.asm.Opcodes.IFNULL;
import static org.objectweb.asm.Opcodes.POP;
import static org.objectweb.asm.Opcodes.POP2;

public class BooleanExpression extends Expression {
    private final Location loc;
    private final Expression left;
    private final Expression right;
    private final BooleanOp op;

    /**
     * Jump targets for the next emit; an ASM Label marks one position, so resetLabels replaces all
     * three after every emit.
     */
    private Label exit;
    private Label trueLabel;
    private Label falseLabel;

    /**
     * Type both operands are converted to before comparing, set by validate. It can be null when
     * Distance finds no common type, and the AND/OR branch of emit does not read it.
     */
    private TypeInfo commonType;

    public BooleanExpression(AstNode definingNode, Expr.BooleanExpr expr) {
        super(definingNode);
        this.op = expr.op;
        loc = Locations.from(expr);
        left = AstNodeFactory.create(this, expr.left);
        right = AstNodeFactory.create(this, expr.right);
        exit = new Label();
        trueLabel = new Label();
        falseLabel = new Label();
    }

    /**
     * Only LiteralExpression overrides visitEnd, setting the value to whether that literal is the
     * null literal.
     */
    private static final AstVisitor<ValueScope<Boolean>> IS_NULLABLE = new AstVisitor<ValueScope<Boolean>>() {
        @Override
        protected boolean defaultVisit() {
            return false;
        }

        @Override
        public void visitEnd(LiteralExpression node, ValueScope<Boolean> scope) {
            // if it is NULL it is nullable
            scope.setValue(node.getLiteralType() == LiteralType.NULL);
        }
    };

    /**
     * The literal 5 yields false and the null literal yields true; for any other operand the
     * result is the true handed to evaluate unless the visitor sets a value.
     */
    private static boolean isNullable(Expression expression) {
        return ValueScope.evaluate(expression, IS_NULLABLE, true);
    }

    /**
     * The visitor sees this node first; left is walked before right only when visit returns true,
     * and visitEnd runs either way.
     */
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
        left.validate(symbols, scope);
        right.validate(symbols, scope);

        // An invalid child makes this node invalid without adding a second error, and stops
        // validation before operand types are used.
        if (scope.getErrors().isInvalid(left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        this.commonType = Distance.get().getCommonType(getDefiningType(), left.getType(), right.getType());
        // Rejects a comparison whose operands share no common type, and any operator other than an
        // equality when either operand has the null type, e.g. null < 5.
        if ((commonType == null && op.isComparison())
                || (isAnyTypeNull() && !op.isEquality())) {
            scope.getErrors()
                    .markInvalid(this, I18nSupport.getLabel("invalid.comparison.types", left.getType(), right.getType()));
            return;
        }

        // The operator checks report their own errors but do not stop the type from being set to
        // BOOLEAN below.
        operatorValidate(scope);

        setType(BOOLEAN);
    }

    /**
     * Every branch pushes one boxed Boolean on each path before exit, so the next instruction
     * finds the value there.
     */
    @Override
    public void emit(Emitter emitter) {
        if (op.isComparison()) { // != == < > <= >=
            emitComparison(emitter);
            // Reached only when emitComparison falls through, meaning the test held; failures
            // arrive at falseLabel below.
            emitter.push(loc, true);
            emitter.box(BOOLEAN);
            emitter.emitJump(loc, GOTO, exit);
            emitter.emit(falseLabel);
            emitter.push(loc, false);
            emitter.box(BOOLEAN);
            // we need to emit the exit point here so whatever operator is next will pick up the value.
            emitter.emit(exit);
        } else if (op == BooleanOp.AND) {
            // Nested comparisons jump to their own falseLabel on failure, so those labels are
            // collected and later bound at the same spot as this node's falseLabel.
            ImmutableList.Builder<Label> falseLabelBuilder = ImmutableList.builder();
            for (Expression ex : foldExpressions(BooleanOp.AND)) {
                // Comparison operands reuse their jumps through emitComparison; any other operand
                // is evaluated to a boxed Boolean, unboxed to 0 or 1, and IFEQ leaves for false on
                // 0. E.g. in a < b && f, a failing a < b jumps to its own falseLabel, while f
                // jumps when it is false.
                if (BooleanOp.isComparison(ExpressionUtil.getBooleanOp(ex))) {
                    BooleanExpression bin = ExpressionUtil.getBooleanExpression(ex);
                    bin.emitComparison(emitter);
                    falseLabelBuilder.add(bin.falseLabel);
                } else {
                    ex.emit(emitter);
                    emitter.unbox(BOOLEAN);
                    emitter.emitJump(loc, IFEQ, falseLabel);
                }
            }
            // Reached only when every operand held.
            emitter.push(loc, true);
            emitter.box(BOOLEAN);
            emitter.emitJump(loc, GOTO, exit);
            // Binding the collected labels next to falseLabel makes any failing operand land on
            // the push of false.
            falseLabelBuilder.build().forEach(emitter::emit);
            emitter.emit(falseLabel);
            emitter.push(loc, false);
            emitter.box(BOOLEAN);
            emitter.emit(exit);
        } else if (op == BooleanOp.OR) {
            // Mirrors AND: the first operand that holds jumps to trueLabel. A failing comparison's
            // falseLabel is bound right after its GOTO, so evaluation continues with the next
            // operand.
            for (Expression ex : foldExpressions(BooleanOp.OR)) {
                if (BooleanOp.isComparison(ExpressionUtil.getBooleanOp(ex))) {
                    BooleanExpression bin = ExpressionUtil.getBooleanExpression(ex);
                    bin.emitComparison(emitter);
                    emitter.emitJump(loc, GOTO, trueLabel);
                    emitter.emit(bin.falseLabel);
                } else {
                    ex.emit(emitter);
                    emitter.unbox(BOOLEAN);
                    emitter.emitJump(loc, IFNE, trueLabel);
                }
            }
            // Reached only when every operand failed.
            emitter.push(loc, false);
            emitter.box(BOOLEAN);
            emitter.emitJump(loc, GOTO, exit);
            emitter.emit(trueLabel);
            emitter.push(loc, true);
            emitter.box(BOOLEAN);
            emitter.emit(exit);
        } else {
            throw new UnexpectedCodePathException();
        }

        // Fresh labels, so a later emit of this node does not reuse positions already bound.
        resetLabels();
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Exact equality needs a reference common type, ordering needs a type that allows inequality,
     * and AND/OR need a common type equivalent to Boolean; the double-equal and not-equal forms
     * get no extra check.
     */
    private void operatorValidate(ValidationScope scope) {
        switch (op) {
            case TRIPLE_EQUAL:
            case NOT_TRIPLE_EQUAL:
                if (!commonType.getBasicType().isReference()) {
                    scope.getErrors()
                            .markInvalid(this,
                                    I18nSupport.getLabel("invalid.exact.equality.type", commonType));
                }
                break;
            case LESS_THAN:
            case GREATER_THAN:
            case LESS_THAN_EQUAL:
            case GREATER_THAN_EQUAL:
                if (!commonType.getBasicType().allowsInequality()) {
                    scope.getErrors()
                            .markInvalid(this,
                                    I18nSupport.getLabel("invalid.inequality.type", commonType));
                }
                break;
            case AND:
            case OR:
                if (commonType == null || !TypeInfoEquivalence.isEquivalent(BOOLEAN, commonType)) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.logical.type", BOOLEAN));
                }
        }
    }

    private boolean isAnyTypeNull() {
        return left.getType().getBasicType() == BasicType.NULL
                || right.getType().getBasicType() == BasicType.NULL;
    }

    /**
     * Flattens a left-nested chain of the same operator into its operands in evaluation order.
     * E.g. for ((a && b) && c) && d the stack receives the left side, then a && b, then a. Popping
     * a adds a, popping a && b adds b, and popping (a && b) && c adds c. Adding right gives [a, b,
     * c, d]. A same-operator expression on the right side is not unfolded. When left uses a
     * different operator the result is simply [left, right].
     */
    private List<Expression> foldExpressions(BooleanOp op) {
        ImmutableList.Builder<Expression> builder = ImmutableList.builder();

        if (op != ExpressionUtil.getBooleanOp(left)) {
            builder.add(left);
            builder.add(right);
        } else {
            Deque<Expression> stack = Queues.newArrayDeque();
            stack.push(left);
            while (op == ExpressionUtil.getBooleanOp(stack.peek())) {
                BooleanExpression current = ExpressionUtil.getBooleanExpression(stack.peek());
                stack.push(current.left);
            }
            builder.add(stack.pop());
            while (!stack.isEmpty()) {
                BooleanExpression current = ExpressionUtil.getBooleanExpression(stack.pop());
                builder.add(current.right);
            }
            builder.add(right);
        }

        return builder.build();
    }

    /**
     * Emits both operands converted to commonType, followed by a test that jumps to falseLabel
     * when the relation fails and reaches trueLabel when it holds. There are three layouts: one
     * side has the null type, left may be null, or only right may be null.
     */
    public void emitComparison(Emitter emitter) {
        Comparison comp = Comparisons.get(commonType, op);
        // A side with the null type needs nothing but a null test of the other side; see emitNull.
        if (TypeInfoEquivalence.isEquivalent(InternalTypeInfos.NULL, left.getType())) {
            //negate, casting to same type checks if NULL like usual
            emitNull(emitter, right);
        } else if (TypeInfoEquivalence.isEquivalent(InternalTypeInfos.NULL, right.getType())) {
            emitNull(emitter, left);
        } else {
            // make sure Left isn't NULL first : jump to falseLabel only if left not
            // null and right could be null

            //LEFT NULL
            if (isNullable(left)) {
                // DUP gives IFNONNULL its own copy of left, and the null branch pops the remaining
                // copy before settling the result.
                left.emit(emitter);
                TypeConversion.emit(loc, emitter, left.getType(), commonType);
                //dup
                emitter.emit(loc, DUP);

                Label leftNotNull = new Label();
                //if(Ln != null)
                emitter.emitJump(loc, IFNONNULL, leftNotNull);
                // startif
                //pop
                emitter.emit(loc, POP);
                // Both left-null handlers end in unconditional jumps, so code after leftNotNull
                // runs only with a non-null converted left on the stack.
                boolean rightNullable = isNullable(right);

                //compare with null
                if (rightNullable) {
                    emitLeftNullRightNullable(emitter);
                } else {
                    emitLeftNullRightNonNull(emitter);
                }
                // label leftNotNull
                emitter.emit(leftNotNull);

                //currently left is on stack and not null
                //RIGHT NULL
                if (rightNullable) {
                    // Left is still boxed here, because emitLeftNonNullRightNullable decides when
                    // to unbox it.
                    emitLeftNonNullRightNullable(emitter, comp);
                } else {
                    // Right cannot be null, so left is unboxed, right is evaluated and unboxed,
                    // and the two primitives are compared.
                    comp.emitUnbox(emitter, commonType);
                    right.emit(emitter);
                    TypeConversion.emit(loc, emitter, right.getType(), commonType);
                    comp.emitUnbox(emitter, commonType);
                    comp.emitComparison(loc, emitter, falseLabel);
                }

            } else {
                // Left is never null on this path, so only right needs a guard.
                boolean rightNullable = isNullable(right);
                if (rightNullable) {
                    left.emit(emitter);
                    TypeConversion.emit(loc, emitter, left.getType(), commonType);
                    emitLeftNonNullRightNullable(emitter, comp);
                } else { //both left and right are not nullable
                    left.emit(emitter);
                    TypeConversion.emit(loc, emitter, left.getType(), commonType);
                    comp.emitUnbox(emitter, commonType);
                    right.emit(emitter);
                    TypeConversion.emit(loc, emitter, right.getType(), commonType);
                    comp.emitUnbox(emitter, commonType);
                    comp.emitComparison(loc, emitter, falseLabel);
                }
            }
        }

        //we want just true to continue
        emitter.emit(trueLabel);
    }

    /**
     * Compares expression against null. For == and === the test fails when the expression is
     * non-null; for the not-equal forms it fails when it is null. Any other operator throws.
     */
    private void emitNull(Emitter emitter, Expression expression) {
        switch (op) {
            case DOUBLE_EQUAL:
            case TRIPLE_EQUAL:
                expression.emit(emitter);
                TypeConversion.emit(loc, emitter, expression.getType(), commonType);
                //condition is true
                // if nonnull, we will continue to false label.
                emitter.emitJump(loc, IFNONNULL, falseLabel);
                break;
            case NOT_EQUAL:
            case ALT_NOT_EQUAL:
            case NOT_TRIPLE_EQUAL:
                expression.emit(emitter);
                TypeConversion.emit(loc, emitter, expression.getType(), commonType);
                emitter.emitJump(loc, IFNULL, falseLabel);
                break;
            default:
                throw new UnexpectedCodePathException();
        }
    }

    // currently Right is nullable and left is not null
    private void emitLeftNonNullRightNullable(Emitter emitter, Comparison comp) {
        // wide when left or the common type is a double or long
        // narrow is all other cases
        if (isDoubleOrLong(left.getType()) || isDoubleOrLong(commonType)) {
            // Unboxed long and double values take two stack slots, so the narrow layout's single
            // POP2 would not clear both left and right. The wide layout keeps left boxed, in one
            // slot, until right is known to be non-null.
            emitWide(emitter, comp);
        } else {
            emitNarrow(emitter, comp);
        }

        // Both layouts arrive here with unboxed left below a non-null right, which is then
        // converted and unboxed for the comparison.
        TypeConversion.emit(loc, emitter, right.getType(), commonType);
        comp.emitUnbox(emitter, commonType);
        comp.emitComparison(loc, emitter, falseLabel);
    }

    private boolean isDoubleOrLong(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, DOUBLE) || TypeInfoEquivalence.isEquivalent(type, LONG);
    }

    private boolean isStringOrId(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(type, STRING) || TypeInfoEquivalence.isEquivalent(type, ID);
    }

    // currently Right is nullable and left is not null
    private void emitNarrow(Emitter emitter, Comparison comp) {
        // After the DUP the stack holds primitive left, right, right. IFNONNULL consumes the top
        // copy, leaving two single-slot values that POP2 clears on the null path.
        comp.emitUnbox(emitter, commonType);
        right.emit(emitter);
        emitter.emit(loc, DUP);
        //pop left and right if right is null
        emitRightNullCheck(emitter, Opcodes.POP2);
    }

    // currently Right is nullable and left is not null
    private void emitWide(Emitter emitter, Comparison comp) {
        // Right is parked in a fresh local so the null test can run while left is still a one-slot
        // reference. The stack goes from boxed left, right, right, to boxed left, right after
        // ASTORE, to boxed left alone after IFNONNULL.
        right.emit(emitter);
        emitter.emit(loc, DUP);
        // save the value to a variable so we can unboxed
        int rightVariablePos = emitter.getMethodStack().peek().getLocalVariables().add();
        emitter.emitVar(loc, ASTORE, rightVariablePos);
        // pop the left value if right is null
        emitRightNullCheck(emitter, Opcodes.POP);
        comp.emitUnbox(emitter, commonType);
        // load the variable we saved and unbox it
        emitter.emitVar(loc, ALOAD, rightVariablePos);

        // Nulls the borrowed local before its slot is released back to the local-variable list.
        emitter.emit(loc, ACONST_NULL);
        emitter.emitVar(loc, ASTORE, rightVariablePos);
        emitter.getMethodStack().peek().getLocalVariables().clear(rightVariablePos);
    }

    /**
     * Called with a copy of right on top. IFNONNULL consumes it, and on the null path the given
     * opcode drops what remains (POP2 for left and right, POP for boxed left) before jumping. A
     * null right fixes the result: not-equal holds, > and >= hold for String and Id (e.g. 'abc' >
     * null is true), and every other operator fails.
     */
    private void emitRightNullCheck(Emitter emitter, int opcode) {
        assert opcode == POP || opcode == POP2;

        Label rightNotNull = new Label();
        emitter.emitJump(loc, IFNONNULL, rightNotNull);
        // start if
        // currently if == null. so comparison will either always
        // succeed or always fail depending on the operator
        if (op.isNotEqual()) {
            emitter.emit(loc, opcode);
            emitter.emitJump(loc, GOTO, trueLabel);
        } else if ((op == BooleanOp.GREATER_THAN
                || op == BooleanOp.GREATER_THAN_EQUAL) && isStringOrId(commonType)) {
            emitter.emit(loc, opcode);
            emitter.emitJump(loc, GOTO, trueLabel);
        } else {
            // if == null, comparison will always be false,
            // so just continue to falseLabel
            emitter.emit(loc, opcode);
            emitter.emitJump(loc, GOTO, falseLabel);
        }
        // end if
        emitter.emit(rightNotNull);
    }

    /**
     * Left is null and right is known non-null, so the result is fixed without evaluating right:
     * not-equal holds, < and <= hold for String and Id, and everything else fails.
     */
    private void emitLeftNullRightNonNull(Emitter emitter) {
        if (op.isNotEqual()) {
            emitter.emitJump(loc, GOTO, trueLabel);
        } else if ((op == BooleanOp.LESS_THAN || op == BooleanOp.LESS_THAN_EQUAL) && isStringOrId(commonType)) {
            emitter.emitJump(loc, GOTO, trueLabel);
        } else {
            emitter.emitJump(loc, GOTO, falseLabel);
        }
    }

    /**
     * Left is null and already popped. For String and Id, null < right holds only when right is
     * non-null, null <= right always holds, null > right never holds, and null >= right holds only
     * when right is null. Every path ends in a jump.
     */
    private void emitLeftNullRightNullable(Emitter emitter) {
        if (op.isEqual()) {
            right.emit(emitter);
            TypeConversion.emit(loc, emitter, right.getType(), commonType);
            //condition is true,
            // if nonnull, we will continue to false label.
            emitter.emitJump(loc, IFNONNULL, falseLabel);

            emitter.emitJump(loc, GOTO, trueLabel);
        } else if (op.isNotEqual()) {
            right.emit(emitter);
            TypeConversion.emit(loc, emitter, right.getType(), commonType);
            emitter.emitJump(loc, IFNULL, falseLabel);

            emitter.emitJump(loc, GOTO, trueLabel);

        } else if (commonType.equals(STRING) || commonType.equals(ID)) {
            if (op == BooleanOp.LESS_THAN) {//null<right := null!=right
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                emitter.emitJump(loc, IFNULL, falseLabel);
                emitter.emitJump(loc, GOTO, trueLabel);
            } else if (op == BooleanOp.LESS_THAN_EQUAL) {//null<=right := right!=null || null==null
                right.emit(emitter);
                // Right is still evaluated, then dropped, even though the outcome does not depend
                // on it.
                emitter.emit(loc, POP);
                emitter.emitJump(loc, GOTO, trueLabel);
            } else if (op == BooleanOp.GREATER_THAN) { //null>right := right==null && null!=null;
                right.emit(emitter);
                emitter.emit(loc, POP);

                emitter.emitJump(loc, GOTO, falseLabel);
            } else if (op == BooleanOp.GREATER_THAN_EQUAL) { //null>=right := right==null
                right.emit(emitter);
                TypeConversion.emit(loc, emitter, right.getType(), commonType);
                emitter.emitJump(loc, IFNULL, trueLabel);
                emitter.emitJump(loc, GOTO, falseLabel);
            } else {
                throw new UnexpectedCodePathException();
            }
        } else {
            //inequality of null with a value that is not a String or Id is false
            right.emit(emitter);
            emitter.emit(loc, POP);
            emitter.emitJump(loc, GOTO, falseLabel);
        }
    }

    /**
     * Returns the label held at the time of the call; resetLabels swaps in a different object.
     */
    public Label getFalseLabel() {
        return falseLabel;
    }

    /**
     * emit also calls this at its end, so a label read earlier refers to the position already
     * bound.
     */
    public void resetLabels() {
        exit = new Label();
        trueLabel = new Label();
        falseLabel = new Label();
    }

    public BooleanOp getOp() {
        return op;
    }
}
