/*
 * Orders expressions by how tightly their operator binds. score maps each expression variant to
 * one of twelve precedence levels, and compare orders two expressions by those scores. The
 * constructor is private, so callers use the shared INSTANCE. Binary and boolean expressions are
 * scored by their operator, and an operator missing from the switch throws
 * UnsupportedOperationException instead of falling back to a level.
 */
package apex.jorje.services.printers.ast;

import apex.jorje.data.ast.Expr;

import java.util.Comparator;

public class ExprPrecedenceComparator implements Comparator<Expr> {
    public static final ExprPrecedenceComparator INSTANCE = new ExprPrecedenceComparator();
    private ExprPrecedenceComparator() {}

    // Higher values bind more tightly.
    private static final Integer PRIMARY = 11;
    private static final Integer POSTFIX = 10;
    private static final Integer PREFIX = 9;
    private static final Integer MULTIPLY_DIVIDE = 8;
    private static final Integer ADD_SUBTRACT = 7;
    private static final Integer SHIFT = 6;
    private static final Integer COMPARISON = 5;
    private static final Integer BITWISE = 4;
    private static final Integer AND = 3;
    private static final Integer OR = 2;
    private static final Integer TERNARY = 1;
    private static final Integer ASSIGNMENT = 0;

    @Override
    public int compare(Expr l, Expr r) {
        // The result is negative when l binds less tightly than r. An addition (7) against a
        // multiplication (8) gives a negative result, and two primaries compare as equal.
        return score(l).compareTo(score(r));
    }

    /**
     * Every variant without an operator of its own, such as literals, variables, calls and nested
     * expressions, scores PRIMARY.
     */
    public Integer score(Expr expr) {
        return expr.match(new Expr.MatchBlock<Integer>() {
            public Integer _case(Expr.AssignmentExpr x) {
                return ASSIGNMENT;
            }

            public Integer _case(Expr.TernaryExpr x) {
                return TERNARY;
            }

            public Integer _case(Expr.PrefixExpr x) {
                return PREFIX;
            }

            // XOR, AND and OR here are the bitwise forms and share one level, below comparison.
            // The logical AND and OR are scored in the boolean case instead.
            public Integer _case(Expr.BinaryExpr x) {
                switch (x.op) {
                    case ADDITION:
                    case SUBTRACTION:
                        return ADD_SUBTRACT;
                    case MULTIPLICATION:
                    case DIVISION:
                        return MULTIPLY_DIVIDE;
                    case LEFT_SHIFT:
                    case RIGHT_SHIFT:
                    case UNSIGNED_RIGHT_SHIFT:
                        return SHIFT;
                    case XOR:
                    case AND:
                    case OR:
                        return BITWISE;
                    default:
                        // A binary operator not grouped above throws, so a new operator must be
                        // added to a group before expressions using it can be scored.
                        throw new UnsupportedOperationException("unknown op: " + x.op);
                }
            }

            // A cast scores the same as a prefix expression.
            public Integer _case(Expr.CastExpr x) {
                return PREFIX;
            }

            public Integer _case(Expr.InstanceOf x) {
                return COMPARISON;
            }

            public Integer _case(Expr.BooleanExpr x) {
                // Equality, identity and relational operators all share COMPARISON. Logical AND
                // binds tighter than logical OR, and both bind looser than the bitwise level.
                switch (x.op) {
                    case DOUBLE_EQUAL:
                    case TRIPLE_EQUAL:
                    case NOT_TRIPLE_EQUAL:
                    case NOT_EQUAL:
                    case ALT_NOT_EQUAL:
                    case LESS_THAN:
                    case GREATER_THAN:
                    case LESS_THAN_EQUAL:
                    case GREATER_THAN_EQUAL:
                        return COMPARISON;
                    case AND:
                        return AND;
                    case OR:
                        return OR;
                    default:
                        throw new UnsupportedOperationException("unknown op: " + x.op);
                }
            }

            public Integer _case(Expr.TriggerVariableExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.PackageVersionExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.PostfixExpr x) {
                // Postfix scores 10, one above prefix at 9, so a postfix expression compares
                // greater than a prefix one.
                return POSTFIX;
            }

            public Integer _case(Expr.ArrayExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.VariableExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.MethodCallExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.JavaMethodCallExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.JavaVariableExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.SuperMethodCallExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.SuperVariableExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.ThisMethodCallExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.ThisVariableExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.ClassRefExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.LiteralExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.NewExpr x) {
                return PRIMARY;
            }

            // A nested expression scores PRIMARY whatever it contains.
            public Integer _case(Expr.NestedExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.SoqlExpr x) {
                return PRIMARY;
            }

            public Integer _case(Expr.SoslExpr x) {
                return PRIMARY;
            }
        });
    }
}
