/*
 * Stand-in for the host platform: the platform's query validator is not available here.
 */
package apex.jorje.stubs;

import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.sfdc.QueryValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * Stands in for the host platform's query validator: it checks nothing against a schema and
 * returns each query as the printers print it, binds as written.
 */
public final class StubQueryValidator implements QueryValidator {
    @Override
    public String validateSoql(SymbolResolver symbols, ValidationScope scope, SoqlExpression soql) {
        return soql.getCanonicalQuery();
    }

    @Override
    public String validateSosl(SymbolResolver symbols, ValidationScope scope, SoslExpression sosl) {
        return sosl.getCanonicalQuery();
    }
}
