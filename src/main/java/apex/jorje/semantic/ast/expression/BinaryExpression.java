/*
 * Type-checks and emits one Apex binary operator. validate must run first: it sets the node's type
 * and operandType, the type both operands are converted to. emit then reads them to pick one of
 * three paths. A String concatenation flattens its whole left-nested chain into a single
 * StringConcatenation. A Date, Datetime or Time adjustment calls a runtime add method. Every other
 * operator converts and unboxes both operands, applies one JVM opcode or Decimal method through
 * emitOperator, and boxes the result.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.bcl.DateMethods;
import apex.jorje.semantic.bcl.DateTimeMethods;
import apex.jorje.semantic.bcl.DecimalMethods;
import apex.jorje.semantic.bcl.TimeMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Arithmetic, shift and bitwise operators. `+` with a String on either side concatenates; a Date,
 * Datetime or Time plus or minus a number moves it by that many days (Datetime also by fractions of
 * a day) or milliseconds (Time). Numbers are widened to the wider operand, Integer < Long < Double
 * < Decimal; the primitive ones are computed unboxed.
 */
public class BinaryExpression extends Expression {
    /**
     * The list order is the widening rank that validate reads through indexOf; for example Integer
     * (index 0) with Double (index 2) gives Double.
     */
    private static final List<BasicType> NUMBERS =
            ImmutableList.of(BasicType.INTEGER, BasicType.LONG, BasicType.DOUBLE, BasicType.DECIMAL);

    /** The root node when it is a String concatenation, seen through parentheses. */
    private static final AstVisitor<ValueScope<BinaryExpression>> CONCATENATION =
            new AstVisitor<ValueScope<BinaryExpression>>() {
                // visitEnd runs after the children, so when the visited root is itself a
                // concatenation it sets the value last and that value wins.
                @Override
                public void visitEnd(BinaryExpression node, ValueScope<BinaryExpression> scope) {
                    if (node.isConcatenation()) {
                        scope.setValue(node);
                    }
                }
            };

    private final Location loc;
    private final Expression left;
    /**
     * The operator picks the branch in validate and the opcode or Decimal method in emitOperator.
     */
    private final BinaryOp op;
    private final Expression right;
    /** The type both operands are converted to before the operator is applied. */
    private TypeInfo operandType;

    /**
     * Builds both operand nodes from the parsed expression, with this node as their defining node.
     */
    public BinaryExpression(AstNode definingNode, Expr.BinaryExpr expr) {
        super(definingNode);
        this.loc = Locations.from(expr);
        this.op = expr.op;
        this.left = AstNodeFactory.create(this, expr.left);
        this.right = AstNodeFactory.create(this, expr.right);
    }

    /**
     * Takes already-built operand nodes as they are; operandType stays unset until validate runs.
     */
    public BinaryExpression(AstNode definingNode, Location loc, Expression left, BinaryOp op, Expression right) {
        super(definingNode);
        this.loc = loc;
        this.left = left;
        this.op = op;
        this.right = right;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The operands are visited only when the visitor accepts this node, but visitEnd runs
        // either way.
        if (visitor.visit(this, scope)) {
            left.traverse(visitor, scope);
            right.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // Both operands are validated before either type is read; if either is invalid, this node
        // is marked without a message of its own and gets no type.
        left.validate(symbols, scope);
        right.validate(symbols, scope);
        if (scope.getErrors().isInvalid(left, right)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo l = left.getType();
        TypeInfo r = right.getType();
        BasicType lb = l.getBasicType();
        BasicType rb = r.getBasicType();
        TypeInfo result = null;
        switch (op) {
            case ADDITION:
            case SUBTRACTION:
                // A String on either side of + makes both operands String. A String in a
                // subtraction falls through to the checks below and fails there.
                if (op == BinaryOp.ADDITION && (lb == BasicType.STRING || rb == BasicType.STRING)) {
                    result = TypeInfos.STRING;
                    operandType = TypeInfos.STRING;
                    break;
                }
                // The date or time must be on the left, and the result keeps its type; 3 +
                // someDate is not matched here and fails in the number check below.
                if (((lb == BasicType.DATE || lb == BasicType.TIME) && rb == BasicType.INTEGER)
                        || (lb == BasicType.DATE_TIME && NUMBERS.contains(rb))) {
                    result = l;
                    // Datetime takes a Decimal amount so fractions of a day are kept; Date and
                    // Time take an Integer.
                    operandType = lb == BasicType.DATE_TIME ? TypeInfos.DECIMAL : TypeInfos.INTEGER;
                    break;
                }
                // fall through: numbers
            case MULTIPLICATION:
            case DIVISION:
                // The operand with the higher rank wins, and a tie keeps the left type; for
                // example Long + Double gives rank 1 against 2, so both become Double.
                if (NUMBERS.contains(lb) && NUMBERS.contains(rb)) {
                    operandType = NUMBERS.indexOf(lb) >= NUMBERS.indexOf(rb) ? l : r;
                    result = operandType;
                }
                break;
            case LEFT_SHIFT:
            case RIGHT_SHIFT:
            case UNSIGNED_RIGHT_SHIFT:
                // The shift amount must be an Integer; the result has the left type, so Long <<
                // Integer gives Long.
                if ((lb == BasicType.INTEGER || lb == BasicType.LONG) && rb == BasicType.INTEGER) {
                    operandType = l;
                    result = l;
                }
                break;
            default:
                // Any remaining operator takes two Booleans or two Integer/Long values. Long wins
                // if either side is Long: Integer & Long takes the right type (Long), Long &
                // Integer takes the left, and Integer & Integer stays Integer.
                if ((lb == BasicType.BOOLEAN && rb == BasicType.BOOLEAN)
                        || ((lb == BasicType.INTEGER || lb == BasicType.LONG) && (rb == BasicType.INTEGER || rb == BasicType.LONG))) {
                    operandType = lb == BasicType.LONG ? l : r;
                    result = operandType;
                }
                break;
        }

        // No case matched, so the error names the operator and both types, and the node gets no
        // type.
        if (result == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.binary.operands", op, l, r));
        } else {
            setType(result);
        }
    }

    private boolean isConcatenation() {
        // This reads the node's type, so it answers correctly only after validate has set it.
        return op == BinaryOp.ADDITION && getType().getBasicType() == BasicType.STRING;
    }

    @Override
    public void emit(Emitter emitter) {
        if (isConcatenation()) {
            // Only the root of a chain emits here; the nested concatenations it folds are emitted
            // as plain operands of one StringConcatenation and never through their own emit.
            new StringConcatenation(this, emitter).emit(foldConcatenation());
        } else if (getType().getBasicType() == BasicType.DATE
                || getType().getBasicType() == BasicType.DATE_TIME
                || getType().getBasicType() == BasicType.TIME) {
            // The runtime takes the amount boxed, negated for a subtraction.
            left.emit(emitter);
            // Only the amount is converted, to Integer or Decimal as validate chose; the date or
            // time on the left is passed on as it is.
            right.emit(emitter);
            TypeConversion.emitOrCheckCast(loc, emitter, right.getType(), operandType);
            // A subtraction adds the negated amount, so someDate - 3 becomes an addition of -3
            // days. The value is unboxed to negate it and boxed again for the runtime call.
            if (op == BinaryOp.SUBTRACTION) {
                emitter.unbox(operandType);
                emitNegate(emitter, loc, operandType);
                emitter.box(operandType);
            }
            // The result type, the left operand's type, picks the runtime method.
            BasicType type = getType().getBasicType();
            emitter.emit(loc, type == BasicType.DATE ? DateMethods.addDays()
                    : type == BasicType.DATE_TIME ? DateTimeMethods.addDays() : TimeMethods.addMilliseconds());
        } else {
            // The left operand is converted to operandType and unboxed before the right is pushed,
            // so both sit unboxed on the stack in source order when the operator runs.
            left.emit(emitter);
            TypeConversion.emitOrCheckCast(loc, emitter, left.getType(), operandType);
            emitter.unbox(operandType);
            emitRight(emitter);
            emitOperator(emitter, loc, op, operandType);
            emitter.box(getType());
        }

        // As a statement on its own the result is unused, so it is dropped from the stack.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    /**
     * The right operand as the operator takes it: shifts take an Integer, the rest the operand type.
     */
    private void emitRight(Emitter emitter) {
        // For shifts the amount stays Integer even when the left is Long, matching the JVM long
        // shifts, which take an int amount.
        TypeInfo type = isShift() ? TypeInfos.INTEGER : operandType;
        right.emit(emitter);
        TypeConversion.emitOrCheckCast(loc, emitter, right.getType(), type);
        emitter.unbox(type);
    }

    private boolean isShift() {
        return op == BinaryOp.LEFT_SHIFT || op == BinaryOp.RIGHT_SHIFT || op == BinaryOp.UNSIGNED_RIGHT_SHIFT;
    }

    /**
     * Applies the operator to the two operands on the stack, unboxed when their type is primitive.
     */
    static void emitOperator(Emitter emitter, Location loc, BinaryOp op, TypeInfo type) {
        // Decimal is an object type, so it uses runtime methods instead of opcodes. In validate's
        // cases Decimal only arises for +, -, * and /, so the default branch is division.
        if (type.getBasicType() == BasicType.DECIMAL) {
            switch (op) {
                case ADDITION:
                    emitter.emit(loc, DecimalMethods.add());
                    break;
                case SUBTRACTION:
                    emitter.emit(loc, DecimalMethods.subtract());
                    break;
                case MULTIPLICATION:
                    emitter.emit(loc, DecimalMethods.multiply());
                    break;
                default:
                    emitter.emit(loc, DecimalMethods.divide());
                    break;
            }
            return;
        }
        // Each case names the int form of the opcode; getOpcode turns it into the typed form, for
        // example IADD on LONG_TYPE gives LADD and on DOUBLE_TYPE gives DADD. Any operator not
        // listed maps to OR.
        int opcode;
        switch (op) {
            case ADDITION: opcode = Opcodes.IADD; break;
            case SUBTRACTION: opcode = Opcodes.ISUB; break;
            case MULTIPLICATION: opcode = Opcodes.IMUL; break;
            case DIVISION: opcode = Opcodes.IDIV; break;
            case LEFT_SHIFT: opcode = Opcodes.ISHL; break;
            case RIGHT_SHIFT: opcode = Opcodes.ISHR; break;
            case UNSIGNED_RIGHT_SHIFT: opcode = Opcodes.IUSHR; break;
            case XOR: opcode = Opcodes.IXOR; break;
            case AND: opcode = Opcodes.IAND; break;
            default: opcode = Opcodes.IOR; break;
        }
        // The opcode is resolved against the JVM primitive that stands for the operand type.
        emitter.emit(loc, primitive(type).getOpcode(opcode));
    }

    /**
     * Negates the number on the stack, unboxed when its type is primitive.
     */
    static void emitNegate(Emitter emitter, Location loc, TypeInfo type) {
        // Likewise INEG becomes LNEG or DNEG through getOpcode, and Decimal is negated by a
        // runtime method.
        if (type.getBasicType() == BasicType.DECIMAL) {
            emitter.emit(loc, DecimalMethods.negate());
        } else {
            emitter.emit(loc, primitive(type).getOpcode(Opcodes.INEG));
        }
    }

    /**
     * Integer, Boolean and every other type map to int, so Boolean operators use the int bitwise
     * opcodes.
     */
    private static Type primitive(TypeInfo type) {
        switch (type.getBasicType()) {
            case LONG:
                return Type.LONG_TYPE;
            case DOUBLE:
                return Type.DOUBLE_TYPE;
            default:
                return Type.INT_TYPE;
        }
    }

    /**
     * The operands of a left-nested chain of concatenations, in source order: ((a + b) + c) gives
     * [a, b, c].
     */
    private List<Expression> foldConcatenation() {
        // Operands are collected from the right end backwards with addFirst, which keeps them in
        // source order.
        Deque<Expression> operands = new ArrayDeque<>();
        BinaryExpression current = this;
        while (true) {
            // Each step records the right operand of the current concatenation, then asks whether
            // its left operand is another concatenation.
            operands.addFirst(current.right);
            // For ((a + b) + c) the first step records c and finds a + b, the next records b and
            // finds none, so a is added first, giving [a, b, c]. A right-nested a + (b + c) stays
            // a single operand.
            BinaryExpression next = ValueScope.evaluate(current.left, CONCATENATION, null);
            // The left operand is not a concatenation, so it is the first operand of the chain and
            // the walk ends.
            if (next == null) {
                operands.addFirst(current.left);
                return ImmutableList.copyOf(operands);
            }
            current = next;
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
