package apex.jorje.semantic.bcl.validators;

import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * An extra check a built-in method runs on each call of it, after the call itself resolved.
 */
public interface BuiltInMethodValidator {
    /**
     * Returns nothing, so a failed check has to be reported through the arguments.
     */
    void validate(SymbolResolver symbols, ValidationScope scope, MethodCallExpression expression);
}
