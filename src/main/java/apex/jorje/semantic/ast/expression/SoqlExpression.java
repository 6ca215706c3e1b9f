/*
 * Represents an inline SOQL query. The constructor prints the parsed query to a canonical string,
 * and that printing fills a PrintContext with bind expressions, the queried entity and query
 * flags. validate validates the binds, resolves the entity under Schema and sets the result type:
 * Integer for a count, a list of aggregate results, or a list of the entity. It then runs the
 * query validator and hands the query it returns to the binds. emit pushes the bind values, a
 * profiling marker and the count or plain query call.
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
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class SoqlExpression extends Expression implements QueryNode {
    private final Location loc;
    private final String query;
    private final BindExpressions bindExpression;
    /**
     * Kept because validate and isAggregateQuery read the entity and flags collected while
     * printing.
     */
    private final PrintContext ctx;
    private final String canonicalQuery;

    public SoqlExpression(final AstNode definingNode, final Expr.SoqlExpr x) {
        super(definingNode);
        this.loc = x.loc;
        this.query = x.rawQuery;
        ctx = new PrintContext();
        // Printing must come first because it fills the bind expressions that BindExpressions is
        // built from.
        this.canonicalQuery = print(x, ctx);
        this.bindExpression = new BindExpressions(this, ctx.getBindExprs());
    }

    private String print(final Expr.SoqlExpr expr, final PrintContext ctx) {
        try {
            final PrinterFactory factory = PrinterUtil.get().getFactory();
            return factory.queryPrinter().print(expr.query, ctx);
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

        if (scope.getErrors().isInvalid(this.bindExpression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The entity name is looked up as Schema.<entity>.
        TypeInfo type = symbols.lookupTypeInfoIdentifiers(this.getDefiningType(),
                ImmutableList.of(Constants.SCHEMA, this.ctx.getEntity().field));

        // An unresolved entity reports the type's own resolution errors.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        assert (type instanceof SObjectTypeInfo) : "query result should be of type sobject type info";

        assert (!ctx.isAggregate() || !ctx.isCountQuery()) : "can't be both aggregate and count";

        // E.g. a count query gives INTEGER, an aggregate query gives a list of AggregateResult,
        // and a query on Account gives List<Account>.
        final TypeInfo queryType = ctx.isCountQuery() ?
                TypeInfos.INTEGER : ctx.isAggregate() ?
                GenericTypeInfoFactory.createList(symbols.lookupTypeInfo(
                        this.getDefiningType(), InternalTypeInfos.SOBJECT_AGGREGATE_RESULT)) :
                GenericTypeInfoFactory.createList(type);

        this.setType(queryType);

        // The validator's returned query string is the one the binds are given.
        String realQuery = symbols.getQueryValidator().validateSoql(symbols, scope, this);
        this.bindExpression.setQuery(realQuery);

        // The row-lock check uses the aggregate result type for aggregate queries and the entity
        // type otherwise.
        final TypeInfo validationType = ctx.isAggregate() ?
                symbols.lookupTypeInfo(this.getDefiningType(), InternalTypeInfos.SOBJECT_AGGREGATE_RESULT) : type;

        // A FOR UPDATE on an entity that is not editable is an error, though the result type stays
        // set.
        if (ctx.isForUpdate() && !((SObjectTypeInfo)validationType).getMetadata().isEditable()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.row.lock", validationType));
        }
    }

    @Override
    public void emit(final Emitter emitter) {
        // Bind values are emitted first so they are on the stack before the query call.
        this.bindExpression.emit(emitter);
        ProfilingType.SOQL.emit(emitter, loc, query);
        emitter.emit(loc, ctx.isCountQuery() ? DatabaseMethods.countQueryMap() : DatabaseMethods.queryMap());
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public BindExpressions getBindExpression() {
        return bindExpression;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public String getRawQuery() {
        // the raw query (before bind expressions are removed)
        // doesn't include the [ and ]
        assert query.endsWith("]") && query.startsWith("[");

        // Strips the brackets, e.g. [SELECT Id FROM Account] becomes SELECT Id FROM Account.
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

    public boolean isAggregateQuery() {
        return ctx.isAggregate();
    }
}
