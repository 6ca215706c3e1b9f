/*
 * Represents an inline SOSL search, built like the SOQL node: printing the parsed search yields a
 * canonical string and the bind expressions. validate validates the binds, always sets the type to
 * a list of lists of SObject, runs the query validator and hands its returned query to the binds.
 * emit pushes the bind values, a profiling marker and the search call.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SearchMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;

public class SoslExpression extends Expression implements QueryNode {
    private final Location loc;
    private final String query;
    private final BindExpressions bindExpression;
    private final String canonicalQuery;

    public SoslExpression(final AstNode definingNode, final Expr.SoslExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.query = x.rawQuery;
        // Local here, because unlike SOQL nothing after construction needs the print context.
        PrintContext ctx = new PrintContext();
        this.canonicalQuery = print(x, ctx);
        this.bindExpression = new BindExpressions(this, ctx.getBindExprs());
    }

    private String print(final Expr.SoslExpr expr, final PrintContext ctx) {
        try {
            final PrinterFactory factory = PrinterUtil.get().getFactory();
            return factory.searchPrinter().print(expr.search, ctx);
        } catch (NullPointerException x) {
            return "";
        }
    }

    @Override
    public <T extends Scope> void traverse(final AstVisitor<T> visitor, final T scope) {
        if (visitor.visit(this, scope)) {
            this.bindExpression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(final SymbolResolver symbols, final ValidationScope scope) {
        this.bindExpression.validate(symbols, scope);

        // An invalid bind makes the whole search invalid without a second error.
        if (scope.getErrors().isInvalid(this.bindExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The result type does not depend on what is searched.
        this.setType(ReifiedTypeInfos.SOBJECT_LIST_LIST);

        String realQuery = symbols.getQueryValidator().validateSosl(symbols, scope, this);
        this.bindExpression.setQuery(realQuery);
    }

    @Override
    public void emit(final Emitter emitter) {
        // Bind values go on the stack before the search call that consumes them.
        this.bindExpression.emit(emitter);
        ProfilingType.SOSL.emit(emitter, loc, query);
        emitter.emit(loc, SearchMethods.queryMap());
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public String getRawQuery() {
        assert (query.startsWith("[") && query.endsWith("]"));
        // Strips the brackets, e.g. [FIND 'x'] becomes FIND 'x'.
        return query.substring(1, query.length() - 1);
    }

    @Override
    public String getCanonicalQuery() {
        return canonicalQuery;
    }

    @Override
    public List<BindExpression> getBindExpressions() {
        return bindExpression.getBindExpressions();
    }
}
