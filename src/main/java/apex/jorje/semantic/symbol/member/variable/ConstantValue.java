/*
 * Turns an optional field initializer into a constant: a string literal gives its literal object,
 * and any other expression or a missing initializer gives null.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.LiteralType;

import java.util.Optional;
import java.util.function.Function;

public final class ConstantValue {
    private static final Function<Expr, Object> GET = value -> value.match(new Expr.MatchBlockWithDefault<Object>() {
        @Override
        public Object _case(Expr.LiteralExpr x) {
            return x.type == LiteralType.STRING ? x.literal : null;
        }

        @Override
        protected Object _default(Expr x) {
            return null;
        }
    });

    public static Object get(Optional<Expr> assignment) {
        return assignment.map(GET).orElse(null);
    }
}
