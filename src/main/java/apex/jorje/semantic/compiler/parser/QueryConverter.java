/*
 * Turns the SOQL and SOSL parts of an apex-parser (ANTLR) tree into the immutable apex.jorje.data
 * query nodes. The entry points are query, search and fieldIdentifier. The rest is a recursive
 * descent over the parser's contexts: field() unwraps nested function calls, chain() builds dotted
 * names, whereExpr() and condition() recurse through logical expressions, and value() recurses
 * through lists and inner queries. When a grammar shape has no matching node, or a number will not
 * parse, the converter records an error in ParseErrors and still returns a node, so one pass
 * reports every problem.
 */
package apex.jorje.semantic.compiler.parser;

import static apex.jorje.semantic.compiler.parser.AstConverter.map;
import static apex.jorje.semantic.compiler.parser.AstConverter.optional;
import static apex.jorje.semantic.compiler.parser.ParseErrors.loc;

import apex.jorje.data.Locations;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.data.soql.CaseExpr;
import apex.jorje.data.soql.CaseOp;
import apex.jorje.data.soql.ColonExpr;
import apex.jorje.data.soql.DataCategory;
import apex.jorje.data.soql.DistanceFunctionExpr;
import apex.jorje.data.soql.ElseExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.HavingClause;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.SoqlUsingClause;
import apex.jorje.data.soql.TrackingType;
import apex.jorje.data.soql.UpdateStatsClause;
import apex.jorje.data.soql.UsingExpr;
import apex.jorje.data.soql.WhenExpr;
import apex.jorje.data.soql.WhenOp;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.soql.WithClause;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.SoslUsingClause;
import apex.jorje.data.sosl.SoslWithClause;
import apex.jorje.data.sosl.WithDataCategoryClause;
import apex.jorje.data.sosl.WithDivisionClause;
import apex.jorje.data.sosl.WithNetworkClause;
import apex.jorje.data.sosl.WithSnippetClause;

import io.github.apexdevtools.apexparser.ApexLexer;
import io.github.apexdevtools.apexparser.ApexParser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import com.google.common.collect.ImmutableList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Converts the SOQL queries and SOSL searches of the apex-parser tree into the apex.jorje.data.soql
 * and .sosl nodes; the Apex expressions of their binds go through the {@link AstConverter}.
 */
final class QueryConverter {
    /**
     * Converts identifiers and the Apex expressions inside binds; every Identifier in the produced
     * nodes is built by it or from a raw token here.
     */
    private final AstConverter apex;
    /**
     * Collects unsupported-shape and lexical errors; the converting methods report here and then
     * go on with a null literal, a zero or a partial node rather than throwing.
     */
    private final ParseErrors errors;

    QueryConverter(AstConverter apex, ParseErrors errors) {
        this.apex = apex;
        this.errors = errors;
    }

    // SOQL

    Query query(ApexParser.QueryContext ctx) {
        // ALL ROWS goes in first, so when FOR UPDATE is also written, forClauses later appends
        // LOCK_ROWS after INCLUDE_DELETED in the same list.
        List<QueryOption> options = new ArrayList<>();
        if (ctx.allRowsClause() != null) {
            options.add(QueryOption.INCLUDE_DELETED);
        }
        // Filled by forClauses from FOR VIEW and FOR REFERENCE, in source order and with repeats
        // kept.
        List<TrackingType> tracking = new ArrayList<>();
        forClauses(ctx.forClauses(), options, tracking);
        // Each clause missing from the tree becomes Optional.empty through optional(); a USING
        // SCOPE name is wrapped as a one-part field identifier.
        return Query._Query(select(ctx.selectList()), from(ctx.fromNameList()),
                optional(ctx.usingScope(), using -> SoqlUsingClause._SoqlUsingClause(
                        UsingExpr._UsingExpr(identifier(using.soqlId())))),
                optional(ctx.whereClause(), this::where), optional(ctx.withClause(), this::with),
                optional(ctx.groupByClause(), this::groupBy), optional(ctx.orderByClause(), this::orderBy),
                optional(ctx.limitClause(), this::limit), optional(ctx.offsetClause(), this::offset),
                options, tracking, updateStats(ctx.updateList()));
    }

    /**
     * Builds the nested query with the USING, WITH, GROUP BY and OFFSET slots empty and without an
     * ALL ROWS check, so only the select, from, where, order by, limit, FOR and UPDATE parts carry
     * over.
     */
    private Query subQuery(ApexParser.SubQueryContext ctx) {
        List<QueryOption> options = new ArrayList<>();
        List<TrackingType> tracking = new ArrayList<>();
        forClauses(ctx.forClauses(), options, tracking);
        // Unlike select(), this never produces a count clause: COUNT() in an inner query becomes a
        // column expression whose function list holds COUNT and whose field is empty.
        List<SelectExpr> select = map(ctx.subFieldList().subFieldEntry(), entry -> selectExpr(entry.fieldName(),
                entry.soqlFunction(), entry.subQuery(), entry.typeOf(), entry.soqlId()));
        return Query._Query(SelectClause._SelectColumnClause(select),
                from(ctx.fromNameList()), Optional.empty(), optional(ctx.whereClause(), this::where), Optional.empty(),
                Optional.empty(), optional(ctx.orderByClause(), this::orderBy), optional(ctx.limitClause(), this::limit),
                Optional.empty(), options, tracking, updateStats(ctx.updateList()));
    }

    /**
     * Reads the raw child tokens instead of named accessors. Every child is cast to TerminalNode,
     * and tokens other than UPDATE, VIEW and REFERENCE (FOR itself, for one) fall to the default
     * and add nothing.
     */
    private static void forClauses(ApexParser.ForClausesContext ctx, List<QueryOption> options, List<TrackingType> tracking) {
        // A for-clauses rule that matched no tokens has null children; treating that as an empty
        // list keeps the loop from failing.
        for (ParseTree child : ctx.children == null ? ImmutableList.<ParseTree>of() : ctx.children) {
            switch (((TerminalNode) child).getSymbol().getType()) {
                case ApexLexer.UPDATE:
                    options.add(QueryOption.LOCK_ROWS);
                    break;
                case ApexLexer.VIEW:
                    tracking.add(TrackingType.FOR_VIEW);
                    break;
                case ApexLexer.REFERENCE:
                    tracking.add(TrackingType.FOR_REFERENCE);
                    break;
                default:
                    break;
            }
        }
    }

    private static List<UpdateStatsClause> updateStats(ApexParser.UpdateListContext ctx) {
        List<UpdateStatsClause> stats = new ArrayList<>();
        // Follows the right-recursive update list from its head; a null context yields an empty
        // list. For example, UPDATE TRACKING, VIEWSTAT gives [TRACKING, VIEWSTAT].
        for (ApexParser.UpdateListContext list = ctx; list != null; list = list.updateList()) {
            // Any update type without the TRACKING token is recorded as VIEWSTAT.
            stats.add(list.updateType().TRACKING() != null ? UpdateStatsClause.TRACKING : UpdateStatsClause.VIEWSTAT);
        }
        return stats;
    }

    /**
     * SELECT COUNT() alone is a count query.
     */
    private SelectClause select(ApexParser.SelectListContext ctx) {
        // The select list is expected to hold at least one entry; get(0) throws on an empty one.
        List<ApexParser.SelectEntryContext> entries = ctx.selectEntry();
        ApexParser.SelectEntryContext first = entries.get(0);
        // A count clause needs all five conditions. SELECT COUNT(Id) has a field argument, and
        // SELECT COUNT() c has an alias, so both become column expressions instead.
        if (entries.size() == 1 && first.soqlFunction() != null && first.soqlId() == null
                && first.soqlFunction().COUNT() != null && first.soqlFunction().fieldName() == null) {
            return SelectClause._SelectCountClause();
        }
        return SelectClause._SelectColumnClause(map(entries, entry -> selectExpr(entry.fieldName(),
                entry.soqlFunction(), entry.subQuery(), entry.typeOf(), entry.soqlId())));
    }

    /**
     * Shared by top-level and inner selects. The checks run in a fixed order: TYPEOF, then inner
     * query, then a top-level DISTANCE, then a plain field or function column.
     */
    private SelectExpr selectExpr(ApexParser.FieldNameContext field, ApexParser.SoqlFunctionContext function,
            ApexParser.SubQueryContext subQuery, ApexParser.TypeOfContext typeOf, ApexParser.SoqlIdContext alias) {
        // The alias is converted up front for every branch, but the TYPEOF branch does not use it.
        Optional<Identifier> as = optional(alias, apex::identifier);
        if (typeOf != null) {
            // TYPEOF becomes a case expression: the polymorphic field as the CaseOp, one WhenExpr
            // per WHEN holding its type name and field list, and an optional ELSE field list.
            return SelectExpr._SelectCaseExpr(CaseExpr._CaseExpr(CaseOp._CaseOp(identifier(typeOf.fieldName())),
                    map(typeOf.whenClause(), when -> WhenExpr._WhenExpr(WhenOp._WhenOp(identifier(when.fieldName())),
                            identifiers(when.fieldNameList()))),
                    optional(typeOf.elseClause(), otherwise -> ElseExpr._ElseExpr(
                            identifiers(otherwise.fieldNameList())))));
        }
        if (subQuery != null) {
            return SelectExpr._SelectInnerQuery(subQuery(subQuery), as);
        }
        // Only a DISTANCE at the outermost level of the entry gets a distance node; a DISTANCE
        // nested inside another function reaches field(), which reports it as unsupported.
        if (function != null && function.DISTANCE() != null) {
            return SelectExpr._SelectDistanceExpr(distance(function), as);
        }
        return SelectExpr._SelectColumnExpr(field(field, function), as);
    }

    private List<FieldIdentifier> identifiers(ApexParser.FieldNameListContext ctx) {
        return map(ctx.fieldName(), this::identifier);
    }

    /**
     * Walks the children by position because the name list interleaves names, optional aliases and
     * commas. For example, FROM Account a, Contact gives [Account with alias a, Contact with no
     * alias].
     */
    private FromClause from(ApexParser.FromNameListContext ctx) {
        // each name may be followed by its alias
        List<FromExpr> exprs = new ArrayList<>();
        List<ParseTree> children = ctx.children;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof ApexParser.FieldNameContext) {
                ApexParser.FieldNameContext name = (ApexParser.FieldNameContext) children.get(i);
                // An alias is taken only from the sibling directly after a name; commas and
                // aliases are otherwise skipped by the instanceof check.
                ParseTree next = i + 1 < children.size() ? children.get(i + 1) : null;
                Optional<Identifier> alias = next instanceof ApexParser.SoqlIdContext
                        ? Optional.of(apex.identifier((ApexParser.SoqlIdContext) next)) : Optional.empty();
                exprs.add(FromExpr._FromExpr(identifier(name), alias));
            }
        }
        return FromClause._FromClause(exprs);
    }

    /**
     * A field, or a function of a field: a field name, or a call of a function of the grammar.
     */
    private Field field(ApexParser.FieldNameContext name, ApexParser.SoqlFunctionContext function) {
        // A bare field name has no function wrapper, so its function list is empty.
        if (name != null) {
            return Field._Field(ImmutableList.of(), Optional.of(identifier(name)));
        }
        // Unwraps nested calls from the outside in, so the function list is outermost first. For
        // example, FORMAT(convertCurrency(Amount)) gives functions [FORMAT, convertCurrency] and
        // field Amount.
        List<Identifier> functions = new ArrayList<>();
        Optional<FieldIdentifier> field = Optional.empty();
        ParserRuleContext current = function;
        while (current != null) {
            ParserRuleContext inner = null;
            if (current instanceof ApexParser.SoqlFunctionContext) {
                ApexParser.SoqlFunctionContext call = (ApexParser.SoqlFunctionContext) current;
                if (call.DISTANCE() != null) {
                    errors.unsupported(call);
                }
                // The function name is the text of the call's first token, in the case written.
                functions.add(new Identifier(loc(call.getStart()), call.getStart().getText()));
                // Picks the single argument in this order. If none is present,
                // soqlFieldsParameter() returns null and the loop ends with the field empty, which
                // is how COUNT() gives [COUNT] and no field.
                inner = call.fieldName() != null ? call.fieldName() : call.soqlFunction() != null ? call.soqlFunction()
                        : call.dateFieldName() != null ? call.dateFieldName() : call.soqlFieldsParameter();
            } else if (current instanceof ApexParser.DateFieldNameContext) {
                ApexParser.DateFieldNameContext date = (ApexParser.DateFieldNameContext) current;
                // Only the CONVERT_TIMEZONE form counts as a function; a plain date field adds no
                // name and passes straight on to its field name.
                if (date.CONVERT_TIMEZONE() != null) {
                    functions.add(new Identifier(loc(date.getStart()), date.getStart().getText()));
                }
                inner = date.fieldName();
            } else if (current instanceof ApexParser.SoqlFieldsParameterContext) {
                // The whole text of the FIELDS parameter becomes a single unqualified name located
                // at that context.
                field = Optional.of(FieldIdentifier._FieldIdentifier(loc(current), Optional.empty(),
                        new Identifier(loc(current), current.getText())));
            } else {
                // Any other context reaching here is cast as a field name. Its inner stays null,
                // so the walk ends after it.
                field = Optional.of(identifier((ApexParser.FieldNameContext) current));
            }
            current = inner;
        }
        return Field._Field(functions, field);
    }

    /**
     * DISTANCE(field, GEOLOCATION(latitude, longitude) or a bind, 'unit').
     */
    private DistanceFunctionExpr distance(ApexParser.SoqlFunctionContext ctx) {
        // Both location arguments are read by index. The first should be a field and the second a
        // geolocation or bind; any other shape is reported as unsupported, and conversion still
        // goes on.
        ApexParser.LocationValueContext field = ctx.locationValue(0);
        ApexParser.LocationValueContext location = ctx.locationValue(1);
        if (field.fieldName() == null || location.fieldName() != null) {
            errors.unsupported(ctx);
        }
        // When the second argument is a field and not a bind, it has no coordinate values;
        // coordinate() then receives null and gives null literals, so the node can still be built.
        QueryExpr point = location.boundExpression() != null ? QueryExpr._QueryBindExpr(bind(location.boundExpression()))
                : QueryExpr._QueryGeolocationExpr(coordinate(location.coordinateValue(0)),
                        coordinate(location.coordinateValue(1)));
        // When the first argument is not a field, its text is kept as a one-part name, so the
        // distance node always has a field identifier.
        FieldIdentifier fieldName = field.fieldName() != null ? identifier(field.fieldName())
                : FieldIdentifier._FieldIdentifier(loc(field), Optional.empty(), new Identifier(loc(field), ParseErrors.text(field)));
        // The unit comes from the call's string literal with its quotes removed.
        return DistanceFunctionExpr._DistanceFunctionExpr(fieldName, point, unquote(ctx.StringLiteral().getText()));
    }

    /**
     * A null coordinate gives a null literal, a signed number gives a number literal, and a bind
     * gives a bind expression.
     */
    private QueryExpr coordinate(ApexParser.CoordinateValueContext ctx) {
        return ctx == null ? QueryExpr._QueryLiteralExpr(QueryLiteral._QueryNull())
                : ctx.boundExpression() == null ? QueryExpr._QueryLiteralExpr(number(ctx.signedNumber()))
                : QueryExpr._QueryBindExpr(bind(ctx.boundExpression()));
    }

    private WhereClause where(ApexParser.WhereClauseContext ctx) {
        return WhereClause._WhereClause(whereExpr(ctx.logicalExpression()));
    }

    /**
     * Converts every operand first, then picks the node. NOT wraps only the first operand, AND and
     * OR take all operands in a flat list, and a lone condition is returned without a wrapper. For
     * example, a = 1 AND b = 2 AND c = 3 gives one AND node with three children.
     */
    private WhereExpr whereExpr(ApexParser.LogicalExpressionContext ctx) {
        List<WhereExpr> exprs = map(ctx.conditionalExpression(), this::condition);
        if (ctx.NOT() != null) {
            return WhereExpr._WhereNotExpr(exprs.get(0));
        }
        if (!ctx.SOQLAND().isEmpty()) {
            return WhereExpr._WhereAndExpr(exprs);
        }
        return ctx.SOQLOR().isEmpty() ? exprs.get(0) : WhereExpr._WhereOrExpr(exprs);
    }

    /**
     * A parenthesized group is represented as a nested logical expression and recurses back into
     * whereExpr.
     */
    private WhereExpr condition(ApexParser.ConditionalExpressionContext ctx) {
        if (ctx.logicalExpression() != null) {
            return whereExpr(ctx.logicalExpression());
        }
        ApexParser.FieldExpressionContext field = ctx.fieldExpression();
        QueryOp op = op(field.comparisonOperator());
        QueryExpr value = value(field.value());
        // A DISTANCE on the left of the comparison gets its own node. Otherwise field() takes
        // either the field name or the function, one of which may be null.
        if (field.soqlFunction() != null && field.soqlFunction().DISTANCE() != null) {
            return WhereExpr._WhereDistanceExpr(distance(field.soqlFunction()), op, value);
        }
        return WhereExpr._WhereOpExpr(field(field.fieldName(), field.soqlFunction()), op, value);
    }

    /**
     * A NOT in the comparison operator can only mean NOT IN here, so it is checked before the
     * first token.
     */
    private static QueryOp op(ApexParser.ComparisonOperatorContext ctx) {
        if (ctx.NOT() != null) {
            return QueryOp.NOT_IN;
        }
        // Operators are told apart by their first token. Both != and <> mean not-equals, a
        // following ASSIGN turns < and > into <= and >=, and the default case covers =.
        switch (ctx.getStart().getType()) {
            case ApexLexer.NOTEQUAL:
            case ApexLexer.LESSANDGREATER:
                return QueryOp.NOT_EQUALS;
            case ApexLexer.LT:
                return ctx.ASSIGN() != null ? QueryOp.LESS_THAN_EQUALS : QueryOp.LESS_THAN;
            case ApexLexer.GT:
                return ctx.ASSIGN() != null ? QueryOp.GREATER_THAN_EQUALS : QueryOp.GREATER_THAN;
            case ApexLexer.LIKE:
                return QueryOp.LIKE;
            case ApexLexer.IN:
                return QueryOp.IN;
            case ApexLexer.INCLUDES:
                return QueryOp.INCLUDES;
            case ApexLexer.EXCLUDES:
                return QueryOp.EXCLUDES;
            default:
                return QueryOp.EQUALS;
        }
    }

    /**
     * A value compared with: a literal as written, a relative date, a list, an inner query or a
     * bind.
     */
    private QueryExpr value(ApexParser.ValueContext ctx) {
        // The checks run in this order: list, inner query, bind, number, date formula, then
        // literal token kinds. Lists recurse through value(), so each element can be any of these
        // forms.
        if (ctx.valueList() != null) {
            return QueryExpr._QueryListExpr(map(ctx.valueList().value(), this::value));
        }
        if (ctx.subQuery() != null) {
            return QueryExpr._QueryInnerExpr(subQuery(ctx.subQuery()));
        }
        if (ctx.boundExpression() != null) {
            return QueryExpr._QueryBindExpr(bind(ctx.boundExpression()));
        }
        if (ctx.signedNumber() != null) {
            return QueryExpr._QueryLiteralExpr(number(ctx.signedNumber()));
        }
        // A formula with no number, such as TODAY, keeps its text as a literal. One with a number,
        // such as LAST_N_DAYS:30, becomes a colon expression of the first token's text and 30.
        if (ctx.dateFormula() != null) {
            ApexParser.DateFormulaContext formula = ctx.dateFormula();
            if (formula.signedInteger() == null) {
                return QueryExpr._QueryLiteralExpr(QueryLiteral._QueryDateFormula(formula.getText()));
            }
            String number = ParseErrors.text(formula.signedInteger());
            try {
                // A leading plus is removed before parsing. A count outside int range, such as
                // 99999999999, is recorded as a lexical error and becomes a null literal.
                return QueryExpr._QueryColonExpr(ColonExpr._ColonExpr(formula.getStart().getText(),
                        Integer.parseInt(number.startsWith("+") ? number.substring(1) : number)));
            } catch (NumberFormatException e) {
                errors.lexical(loc(formula.signedInteger()), number);
                return QueryExpr._QueryLiteralExpr(QueryLiteral._QueryNull());
            }
        }
        // Any remaining value is told apart by its first token. Booleans compare
        // case-insensitively, strings lose their quotes, and every other token kind becomes a
        // date-time literal holding its raw text.
        switch (ctx.getStart().getType()) {
            case ApexLexer.NULL:
                return QueryExpr._QueryLiteralExpr(QueryLiteral._QueryNull());
            case ApexLexer.BooleanLiteral:
                return QueryExpr._QueryLiteralExpr(ctx.getText().equalsIgnoreCase("true")
                        ? QueryLiteral._QueryTrue() : QueryLiteral._QueryFalse());
            case ApexLexer.StringLiteral:
                return QueryExpr._QueryLiteralExpr(QueryLiteral._QueryString(unquote(ctx.getText())));
            case ApexLexer.IntegralCurrencyLiteral:
                return QueryExpr._QueryLiteralExpr(QueryLiteral._QueryCurrency(ParseErrors.text(ctx)));
            default:
                return QueryExpr._QueryLiteralExpr(QueryLiteral._QueryDateTime(ctx.getText()));
        }
    }

    private QueryLiteral number(ApexParser.SignedNumberContext ctx) {
        // Spaces are removed before BigDecimal parses the text, since BigDecimal rejects them.
        // Text that still fails is recorded as a lexical error and gives a null literal.
        String text = ParseErrors.text(ctx).replace(" ", "");
        try {
            return QueryLiteral._QueryNumber(new BigDecimal(text));
        } catch (NumberFormatException e) {
            errors.lexical(loc(ctx), text);
            return QueryLiteral._QueryNull();
        }
    }

    /**
     * The checks run in this order: data-category filter, logical expression, then security mode.
     * When neither SECURITY_ENFORCED nor SYSTEM_MODE is present, the mode is USER_MODE.
     */
    private WithClause with(ApexParser.WithClauseContext ctx) {
        if (ctx.filteringExpression() != null) {
            return WithClause._WithDataCategories(categories(ctx.filteringExpression()));
        }
        if (ctx.logicalExpression() != null) {
            return WithClause._WithExpr(whereExpr(ctx.logicalExpression()));
        }
        return WithClause._WithMode(ctx.SECURITY_ENFORCED() != null ? WithClause.Mode.SECURITY_ENFORCED
                : ctx.SYSTEM_MODE() != null ? WithClause.Mode.SYSTEM_MODE : WithClause.Mode.USER_MODE);
    }

    /**
     * Each selection pairs a category group name with a selector and one or more category names. A
     * selector with none of AT, ABOVE or BELOW is ABOVE_OR_BELOW.
     */
    private List<DataCategory> categories(ApexParser.FilteringExpressionContext ctx) {
        return map(ctx.dataCategorySelection(), selection -> {
            ApexParser.FilteringSelectorContext selector = selection.filteringSelector();
            return DataCategory._DataCategory(apex.identifier(selection.soqlId()),
                    selector.AT() != null ? DataCategory.Selector.AT : selector.ABOVE() != null ? DataCategory.Selector.ABOVE
                            : selector.BELOW() != null ? DataCategory.Selector.BELOW : DataCategory.Selector.ABOVE_OR_BELOW,
                    map(selection.dataCategoryName().soqlId(), apex::identifier));
        });
    }

    /**
     * GROUP BY fields or functions, or ROLLUP or CUBE of fields, then HAVING.
     */
    private GroupByClause groupBy(ApexParser.GroupByClauseContext ctx) {
        List<Field> fields;
        // In the select-list form, an alias or an entry that is neither a field nor a function is
        // reported as unsupported. field() is still called; with both arguments null it returns a
        // Field with no functions and no field.
        if (ctx.selectList() != null) {
            fields = map(ctx.selectList().selectEntry(), entry -> {
                if (entry.soqlId() != null || (entry.fieldName() == null && entry.soqlFunction() == null)) {
                    errors.unsupported(entry);
                }
                return field(entry.fieldName(), entry.soqlFunction());
            });
        } else {
            // The ROLLUP and CUBE form lists bare field names, each converted as a field without a
            // function.
            fields = map(ctx.fieldName(), name -> field(name, null));
        }
        // ROLLUP is checked before CUBE; plain GROUP BY has no grouping.
        Optional<GroupByClause.Grouping> grouping = ctx.ROLLUP() != null ? Optional.of(GroupByClause.Grouping.ROLLUP)
                : ctx.CUBE() != null ? Optional.of(GroupByClause.Grouping.CUBE) : Optional.empty();
        Optional<HavingClause> having = Optional.empty();
        if (ctx.HAVING() != null) {
            // HAVING conditions go through the same converter as WHERE.
            having = Optional.of(HavingClause._HavingClause(whereExpr(ctx.logicalExpression())));
        }
        return GroupByClause._GroupByClause(grouping, fields, having);
    }

    /**
     * Split out so that the returning clauses of a SOSL search can reuse the field-order list
     * conversion.
     */
    private OrderByClause orderBy(ApexParser.OrderByClauseContext ctx) {
        return orderBy(ctx.fieldOrderList());
    }

    private OrderByClause orderBy(ApexParser.FieldOrderListContext ctx) {
        return OrderByClause._OrderByClause(map(ctx.fieldOrder(), order -> {
            // Direction and nulls ordering stay empty when not written; no default is filled in
            // here.
            Optional<OrderByExpr.Direction> direction = order.ASC() != null ? Optional.of(OrderByExpr.Direction.ASC)
                    : order.DESC() != null ? Optional.of(OrderByExpr.Direction.DESC) : Optional.empty();
            Optional<OrderByExpr.Nulls> nulls = order.FIRST() != null ? Optional.of(OrderByExpr.Nulls.FIRST)
                    : order.LAST() != null ? Optional.of(OrderByExpr.Nulls.LAST) : Optional.empty();
            return order.soqlFunction() != null && order.soqlFunction().DISTANCE() != null
                    ? OrderByExpr._OrderByDistance(distance(order.soqlFunction()), direction, nulls)
                    : OrderByExpr._OrderByValue(field(order.fieldName(), order.soqlFunction()), direction, nulls);
        }));
    }

    private LimitClause limit(ApexParser.LimitClauseContext ctx) {
        return LimitClause._LimitClause(number(ctx.IntegerLiteral(), ctx.boundExpression()));
    }

    private OffsetClause offset(ApexParser.OffsetClauseContext ctx) {
        return OffsetClause._OffsetClause(number(ctx.IntegerLiteral(), ctx.boundExpression()));
    }

    /**
     * A bind is used in preference to a literal. A literal outside int range is recorded as a
     * lexical error and becomes 0.
     */
    private NumberClause number(TerminalNode literal, ApexParser.BoundExpressionContext bound) {
        if (bound != null) {
            return NumberClause._NumberBind(bind(bound));
        }
        Token token = literal.getSymbol();
        try {
            return NumberClause._NumberValue(Integer.parseInt(token.getText()));
        } catch (NumberFormatException e) {
            errors.lexical(loc(token), token.getText());
            return NumberClause._NumberValue(0);
        }
    }

    /**
     * The bound expression is converted by the Apex converter.
     */
    private BindExpr bind(ApexParser.BoundExpressionContext ctx) {
        return BindExpr._BindExpr(apex.expr(ctx.expression()));
    }

    /**
     * A dotted field name: the last name with the names before it as its entity.
     */
    private FieldIdentifier identifier(ApexParser.FieldNameContext ctx) {
        // Each dotted part goes through the Apex converter and is then folded into a chain, so
        // Account.Owner.Name becomes Name with entity Owner, whose entity is Account.
        return chain(map(ctx.soqlId(), apex::identifier));
    }

    private FieldIdentifier identifier(ApexParser.SoqlIdContext ctx) {
        return chain(ImmutableList.of(apex.identifier(ctx)));
    }

    FieldIdentifier fieldIdentifier(ApexParser.QualifiedNameContext ctx) {
        return chain(map(ctx.id(), apex::identifier));
    }

    /**
     * Folds the names left to right. Each new name takes the chain so far as its entity and a
     * location spanning from the first name to itself. An empty list returns null.
     */
    private static FieldIdentifier chain(List<Identifier> names) {
        FieldIdentifier identifier = null;
        for (Identifier name : names) {
            identifier = identifier == null ? FieldIdentifier._FieldIdentifier(name.loc, Optional.empty(), name)
                    : FieldIdentifier._FieldIdentifier(Locations.from(identifier.loc, name.loc), Optional.of(identifier), name);
        }
        return identifier;
    }

    /**
     * The text between the quotes of a string literal, escapes kept.
     */
    private static String unquote(String quoted) {
        // Keeps everything between the first and last single quote, so the source text 'it\'s'
        // gives it\'s.
        return quoted.substring(quoted.indexOf('\'') + 1, quoted.lastIndexOf('\''));
    }

    // SOSL

    Search search(ApexParser.SoslLiteralContext ctx) {
        // The search text is either a quoted FIND literal or a bind.
        FindClause find = ctx.FindLiteral() != null
                ? FindClause._FindString(unquote(ctx.FindLiteral().getText()))
                : FindClause._FindBind(bind(ctx.boundExpression()));
        ApexParser.SoslClausesContext clauses = ctx.soslClauses();
        Optional<WithDivisionClause> division = Optional.empty();
        Optional<WithDataCategoryClause> dataCategory = Optional.empty();
        Optional<WithSnippetClause> snippet = Optional.empty();
        Optional<WithNetworkClause> network = Optional.empty();
        List<SoslWithClause> withs = new ArrayList<>();
        // The first DIVISION (string form only), data-category, SNIPPET and NETWORK clause each
        // fill their own slot. A repeat of one of these, or a division given by a bind, falls
        // through to the error branch. PRICEBOOKID, METADATA and the mode clauses may repeat and
        // are added to withs in source order.
        for (ApexParser.SoslWithClauseContext with : clauses.soslWithClause()) {
            // The clause's string literal without quotes, or empty when it has none.
            Optional<String> value = optional(with.StringLiteral(), literal -> unquote(literal.getText()));
            if (with.DIVISION() != null && !division.isPresent() && value.isPresent()) {
                division = Optional.of(WithDivisionClause._WithDivisionClause(value.get()));
            } else if (with.filteringExpression() != null && !dataCategory.isPresent()) {
                dataCategory = Optional.of(WithDataCategoryClause._WithDataCategoryClause(categories(with.filteringExpression())));
            } else if (with.SNIPPET() != null && !snippet.isPresent()) {
                // The snippet length is optional and stays empty when no integer is written.
                snippet = Optional.of(WithSnippetClause._WithSnippetClause(
                        optional(with.IntegerLiteral(), length -> Integer.valueOf(length.getText()))));
            } else if (with.NETWORK() != null && !network.isPresent()) {
                // The clause's own literal comes first, then each literal along the
                // right-recursive networkList chain.
                List<String> networks = new ArrayList<>();
                value.ifPresent(networks::add);
                for (ApexParser.NetworkListContext list = with.networkList(); list != null; list = list.networkList()) {
                    networks.add(unquote(list.StringLiteral().getText()));
                }
                network = Optional.of(WithNetworkClause._WithNetworkClause(networks));
            } else if (with.PRICEBOOKID() != null || with.METADATA() != null) {
                withs.add(SoslWithClause._SoslWithClause(with.PRICEBOOKID() != null
                        ? SoslWithClause.Option.PRICEBOOKID : SoslWithClause.Option.METADATA, value));
            } else if (with.USER_MODE() != null || with.SYSTEM_MODE() != null) {
                withs.add(SoslWithClause._SoslWithClause(with.USER_MODE() != null
                        ? SoslWithClause.Option.USER_MODE : SoslWithClause.Option.SYSTEM_MODE, Optional.empty()));
            } else {
                // a second clause of one kind, or a division from a bind
                errors.unsupported(with);
            }
        }
        Optional<ReturningClause> returning = Optional.empty();
        // Without RETURNING the slot stays empty; with it, returning() fills one flat list from
        // the nested spec lists.
        if (clauses.fieldSpecList() != null) {
            List<ReturningExpr> exprs = new ArrayList<>();
            returning(clauses.fieldSpecList(), exprs);
            returning = Optional.of(ReturningClause._ReturningClause(exprs));
        }
        // The search group maps to an InClause, and LIMIT and UPDATE reuse the SOQL helpers.
        return Search._Search(find, optional(clauses.searchGroup(), QueryConverter::in), returning,
                division, dataCategory, snippet, network, withs, optional(clauses.limitClause(), this::limit),
                updateStats(clauses.updateList()));
    }

    /**
     * Flattens the nested spec lists depth-first: this list's own spec first, then each nested
     * list in order.
     */
    private void returning(ApexParser.FieldSpecListContext ctx, List<ReturningExpr> exprs) {
        exprs.add(returning(ctx.fieldSpec()));
        for (ApexParser.FieldSpecListContext more : ctx.fieldSpecList()) {
            returning(more, exprs);
        }
    }

    /**
     * Only the first token is checked; any group other than EMAIL, NAME, PHONE or SIDEBAR becomes
     * ALL.
     */
    private static InClause in(ApexParser.SearchGroupContext ctx) {
        switch (ctx.getStart().getType()) {
            case ApexLexer.EMAIL:
                return InClause.EMAIL;
            case ApexLexer.NAME:
                return InClause.NAME;
            case ApexLexer.PHONE:
                return InClause.PHONE;
            case ApexLexer.SIDEBAR:
                return InClause.SIDEBAR;
            default:
                return InClause.ALL;
        }
    }

    private ReturningExpr returning(ApexParser.FieldSpecContext ctx) {
        // The object name comes from the first SOSL id. With no field list, the returning entry is
        // just that name with no select part.
        FieldIdentifier name = soslIdentifier(ctx.soslId(0));
        if (ctx.fieldList() == null) {
            return ReturningExpr._ReturningExpr(name, Optional.empty());
        }
        List<Field> fields = new ArrayList<>();
        fields(ctx.fieldList(), fields);
        // The list-view name is the second SOSL id, kept as one identifier of its text and not as
        // a dotted chain.
        Optional<SoslUsingClause> using = ctx.LISTVIEW() == null ? Optional.empty()
                : Optional.of(SoslUsingClause._SoslUsingClause(
                        new Identifier(loc(ctx.soslId(1)), ParseErrors.text(ctx.soslId(1)))));
        Optional<WhereClause> where = ctx.WHERE() == null ? Optional.empty()
                : Optional.of(WhereClause._WhereClause(whereExpr(ctx.logicalExpression())));
        Optional<OrderByClause> orderBy = ctx.ORDER() == null ? Optional.empty()
                : Optional.of(orderBy(ctx.fieldOrderList()));
        // Brings together the fields and the optional where, list view, order by, limit and offset
        // parts of one returned object.
        ReturningSelectExpr select = ReturningSelectExpr._ReturningSelectExpr(fields, where, using, orderBy,
                optional(ctx.limitClause(), this::limit), optional(ctx.offsetClause(), this::offset));
        return ReturningExpr._ReturningExpr(name, Optional.of(select));
    }

    /**
     * The fields of a returned object; a function of a field takes no alias.
     */
    private void fields(ApexParser.FieldListContext ctx, List<Field> fields) {
        // The function form adds the list's first token as a name ahead of the functions that
        // field() found, and keeps the inner field.
        if (ctx.soqlFunction() != null) {
            Field inner = field(null, ctx.soqlFunction());
            List<Identifier> functions = ImmutableList.<Identifier>builder()
                    .add(new Identifier(loc(ctx.getStart()), ctx.getStart().getText())).addAll(inner.functions).build();
            fields.add(Field._Field(functions, inner.field));
        } else if (ctx.LPAREN() != null) {
            if (ctx.soslId().size() > 1) {
                errors.unsupported(ctx);
            }
            fields.add(Field._Field(ImmutableList.of(new Identifier(loc(ctx.getStart()), ctx.getStart().getText())),
                    Optional.of(soslIdentifier(ctx.soslId(0)))));
        } else {
            // A plain field comes first, then each nested field list in order, so the fields
            // follow their source order.
            fields.add(Field._Field(ImmutableList.of(), Optional.of(soslIdentifier(ctx.soslId(0)))));
            for (ApexParser.FieldListContext more : ctx.fieldList()) {
                fields(more, fields);
            }
        }
    }

    /**
     * Nested SOSL ids are flattened into one name list, then chained like a dotted field name.
     */
    private FieldIdentifier soslIdentifier(ApexParser.SoslIdContext ctx) {
        List<Identifier> names = new ArrayList<>();
        soslNames(ctx, names);
        return chain(names);
    }

    private void soslNames(ApexParser.SoslIdContext ctx, List<Identifier> names) {
        names.add(apex.identifier(ctx.id()));
        for (ApexParser.SoslIdContext more : ctx.soslId()) {
            soslNames(more, names);
        }
    }
}
