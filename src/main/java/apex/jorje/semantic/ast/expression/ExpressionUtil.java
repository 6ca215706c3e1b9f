/*
 * Answers type questions about a single expression node and narrows it to a concrete expression
 * class. Each method passes the expression, one of the static visitors below and a default (null
 * or FALSE) to ValueScope.evaluate, and returns what that call yields. A visitor overrides
 * visitEnd only for the node kinds it looks for. It then stores the node itself, the flag true, or
 * a value read from the node into the scope. The get…Expression narrowing methods treat a null
 * result as an internal error and throw, while the is… tests fall back to false.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.ast.BooleanOp;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;

import static java.lang.Boolean.FALSE;

public class ExpressionUtil {

    /**
     * Private so that the class, which holds only static members, cannot be instantiated.
     */
    private ExpressionUtil() {
    }

    /**
     * Narrows the expression to a BooleanExpression through GET_BOOLEAN. Callers must already know
     * the node is one, because a null result (the default passed here) throws
     * UnexpectedCodePathException instead of reaching the caller.
     */
    static BooleanExpression getBooleanExpression(Expression expression) {
        final BooleanExpression concreteExpression = ValueScope.evaluate(expression,
                GET_BOOLEAN,
                null);
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Same pattern as getBooleanExpression, using GET_BINARY; a null result throws rather than
     * being returned.
     */
    static BinaryExpression getBinaryExpression(Expression expression) {
        final BinaryExpression concreteExpression = ValueScope.evaluate(expression,
                GET_BINARY,
                null);
        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Same narrowing with GET_LITERAL; the returned value is never null, because null throws.
     */
    static LiteralExpression getLiteralExpression(Expression expression) {
        final LiteralExpression concreteExpression = ValueScope.evaluate(expression,
                GET_LITERAL,
                null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Public narrowing to a MethodCallExpression; a null result throws
     * UnexpectedCodePathException.
     */
    public static MethodCallExpression getMethodCallExpression(Expression expression) {
        final MethodCallExpression concreteExpression = ValueScope.evaluate(expression,
                GET_METHOD_CALL,
                null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * Narrows to a SoqlExpression via GET_SOQL and throws on a null result; isSoqlExpression can
     * test the kind first when it is not known.
     */
    public static SoqlExpression getSoqlExpression(Expression expression) {
        final SoqlExpression concreteExpression = ValueScope.evaluate(expression,
                GET_SOQL,
                null);

        if (concreteExpression == null) {
            throw new UnexpectedCodePathException();
        }
        return concreteExpression;
    }

    /**
     * True when IS_SUPER records a SuperVariableExpression. FALSE is the default, so any other
     * node kind gives false rather than null.
     */
    public static boolean isSuperVariableExpression(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_SUPER,
                FALSE);
    }

    /**
     * Like isSuperVariableExpression, but IS_THIS_OR_SUPER accepts both ThisVariableExpression and
     * SuperVariableExpression.
     */
    public static boolean isThisOrSuperVariableExpression(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_THIS_OR_SUPER,
                FALSE);
    }

    /**
     * Tests for a SoqlExpression only; isSoqlOrSosl also accepts a SoslExpression.
     */
    public static boolean isSoqlExpression(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_SOQL,
                FALSE);
    }

    /**
     * Tests whether the expression is a loading VariableExpression whose reference's dotted
     * expression is a SOQL expression, by way of IS_SOQL_DOTTED.
     */
    public static boolean isSoqlDottedExpression(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_SOQL_DOTTED,
                FALSE);
    }

    public static boolean isArrayStoreExpression(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_ARRAY_STORE,
                FALSE);
    }

    public static boolean isLiteralExpression(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_LITERAL,
                FALSE);
    }

    public static boolean isSoqlOrSosl(Expression expression) {
        return ValueScope.evaluate(
                expression,
                IS_SOQL_OR_SOSL,
                FALSE);
    }

    /**
     * Reads the operator of a BooleanExpression through GET_TYPE_FROM_EXPRESSION. Unlike the
     * get…Expression methods, this does not throw; it returns null for any other node kind.
     */
    public static BooleanOp getBooleanOp(Expression expression) {
        return ValueScope.evaluate(
                expression,
                GET_TYPE_FROM_EXPRESSION,
                null);
    }

    /**
     * The visitors are shared static instances with no fields of their own. Each call's result is
     * written only into the ValueScope that call passes in.
     */
    private static final AstVisitor<ValueScope<LiteralExpression>> GET_LITERAL =
            new AstVisitor<ValueScope<LiteralExpression>>() {
                @Override
                public void visitEnd(LiteralExpression node, final ValueScope<LiteralExpression> scope) {
                    scope.setValue(node);
                }
            };

    /**
     * Stores true rather than the node, for the boolean test in isLiteralExpression.
     */
    private static final AstVisitor<ValueScope<Boolean>> IS_LITERAL =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(LiteralExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            };

    private static final AstVisitor<ValueScope<MethodCallExpression>> GET_METHOD_CALL =
            new AstVisitor<ValueScope<MethodCallExpression>>() {
                @Override
                public void visitEnd(MethodCallExpression node, final ValueScope<MethodCallExpression> scope) {
                    scope.setValue(node);
                }
            };

    private static final AstVisitor<ValueScope<SoqlExpression>> GET_SOQL =
            new AstVisitor<ValueScope<SoqlExpression>>() {
                @Override
                public void visitEnd(SoqlExpression node, final ValueScope<SoqlExpression> scope) {
                    scope.setValue(node);
                }
            };

    private static final AstVisitor<ValueScope<Boolean>> IS_SUPER =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(SuperVariableExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            };


    private static final AstVisitor<ValueScope<Boolean>> IS_THIS_OR_SUPER =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(ThisVariableExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }

                @Override
                public void visitEnd(SuperVariableExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            };

    private static final AstVisitor<ValueScope<Boolean>> IS_SOQL =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(SoqlExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            };

    private static final AstVisitor<ValueScope<Boolean>> IS_SOQL_OR_SOSL =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(SoqlExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }

                @Override
                public void visitEnd(SoslExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            };

    /**
     * Acts only on a VariableExpression and recurses through isSoqlExpression on its reference's
     * dotted expression. For example, a load whose dotted expression is a SOQL query gives true,
     * and a load off a plain variable gives false.
     */
    private static final AstVisitor<ValueScope<Boolean>> IS_SOQL_DOTTED =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(VariableExpression node, final ValueScope<Boolean> scope) {
                    // Other reference types, such as stores, set nothing, so the FALSE default
                    // passed by isSoqlDottedExpression stands.
                    if (node.getReferenceType() == ReferenceType.LOAD) {
                        scope.setValue(isSoqlExpression(node.getReferenceExpression().getDottedExpression()));
                    }
                }
            };

    private static final AstVisitor<ValueScope<Boolean>> IS_ARRAY_STORE =
            new AstVisitor<ValueScope<Boolean>>() {
                @Override
                public void visitEnd(ArrayStoreExpression node, final ValueScope<Boolean> scope) {
                    scope.setValue(true);
                }
            };

    private static final AstVisitor<ValueScope<BooleanExpression>> GET_BOOLEAN =
            new AstVisitor<ValueScope<BooleanExpression>>() {
                @Override
                public void visitEnd(BooleanExpression node, final ValueScope<BooleanExpression> scope) {
                    scope.setValue(node);
                }
            };

    private static final AstVisitor<ValueScope<BinaryExpression>> GET_BINARY =
            new AstVisitor<ValueScope<BinaryExpression>>() {
                @Override
                public void visitEnd(BinaryExpression node, final ValueScope<BinaryExpression> scope) {
                    scope.setValue(node);
                }
            };

    /**
     * Stores the node's BooleanOp, not the node, so getBooleanOp can return the operator directly.
     */
    private static final AstVisitor<ValueScope<BooleanOp>> GET_TYPE_FROM_EXPRESSION =
            new AstVisitor<ValueScope<BooleanOp>>() {
                @Override
                public void visitEnd(BooleanExpression node, final ValueScope<BooleanOp> scope) {
                    scope.setValue(node.getOp());
                }
            };
}
