package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Replaces the emission of particular method calls.
 */
interface MethodCallInterceptor {
    /**
     * Returns true for the calls that this interceptor emits in place of the default emission.
     */
    boolean shouldIntercept(MethodCallExpression methodCall);

    void intercept(MethodCallExpression methodCall, Emitter emitter);
}
