package apex.jorje.semantic.compiler.sfdc;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Checks a query against the platform's schema, reporting problems through the scope's errors,
 * and returns the query text to run.
 */
public interface QueryValidator {
    /**
     * The returned text is what runs, so it may differ from the query as written.
     */
    String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression soql);

    String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression sosl);
}
