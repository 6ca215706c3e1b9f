/*
 * Checks that the SOQL query printer turns Query trees into text and records facts about the query
 * in the PrintContext it is given. These facts are the bind expressions in print order, the FROM
 * entity, and whether the query is FOR UPDATE, a COUNT() query or an aggregate. Each printed query
 * gets its own PrintContext because these values are read back from it after printing. Helpers
 * build fields, FROM clauses and column lists from plain names, so each test spells out only the
 * parts it exercises.
 */
package apex.jorje.services.printers.soql;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.FromClause;
import apex.jorje.data.soql.FromExpr;
import apex.jorje.data.soql.GroupByClause;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.OrderByExpr;
import apex.jorje.data.soql.Query;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryLiteral;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.QueryOption;
import apex.jorje.data.soql.SelectClause;
import apex.jorje.data.soql.SelectExpr;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class QueryPrinterTest {
    private static final Location L = Locations.NONE;

    @Test
    void queryWithBindsRecordsOuterEntityAndLock() {
        // These same Expr objects are later compared with the binds that the context recorded.
        Expr name = variable("name");
        Expr max = variable("max");
        Query inner = query(columns("AccountId"), "Contact", Optional.empty());
        // Under the top-level AND, the OR and the NOT are each printed in parentheses, and the
        // inner query after IN gets its own parentheses. The outer AND stays bare.
        WhereExpr where = new WhereExpr.WhereAndExpr(List.of(
                compare("Name", QueryOp.EQUALS, new QueryExpr.QueryBindExpr(new BindExpr(name))),
                new WhereExpr.WhereOrExpr(List.of(
                        compare("Amount", QueryOp.GREATER_THAN,
                                new QueryExpr.QueryLiteralExpr(new QueryLiteral.QueryNumber(new BigDecimal("5.5")))),
                        new WhereExpr.WhereNotExpr(compare("Id", QueryOp.IN, new QueryExpr.QueryInnerExpr(inner)))))));
        // Direction and nulls ordering are both optional and print as DESC and NULLS LAST when
        // present.
        OrderByClause orderBy = new OrderByClause(List.of(new OrderByExpr.OrderByValue(field("Name"),
                Optional.of(OrderByExpr.Direction.DESC), Optional.of(OrderByExpr.Nulls.LAST))));
        // Query takes twelve arguments. The query helper shows the sixth slot is GROUP BY. Here
        // the slots filled are select, from, where (fourth), order by (seventh), limit (eighth)
        // and the option list. LOCK_ROWS in the option list prints as FOR UPDATE.
        Query query = new Query(columns("Id", "Name"), from("Account"), Optional.empty(),
                Optional.of(new WhereClause(where)), Optional.empty(), Optional.empty(), Optional.of(orderBy),
                Optional.of(new LimitClause(new NumberClause.NumberBind(new BindExpr(max)))), Optional.empty(),
                List.of(QueryOption.LOCK_ROWS), List.of(), List.of());

        PrintContext ctx = new PrintContext();
        assertEquals("SELECT Id, Name FROM Account WHERE Name = :name AND (Amount > 5.5 OR (NOT Id IN "
                + "(SELECT AccountId FROM Contact))) ORDER BY Name DESC NULLS LAST LIMIT :max FOR UPDATE",
                print(query, ctx));
        // Binds are recorded in text order: :name from WHERE, then :max from LIMIT. The entity
        // stays the outer Account even though the inner query names Contact.
        assertEquals(List.of(name, max), ctx.getBindExprs());
        assertEquals("Account", ctx.getEntity().field.value);
        assertTrue(ctx.isForUpdate());
        assertFalse(ctx.isAggregate() || ctx.isCountQuery());
    }

    @Test
    void countAndAggregateQueries() {
        PrintContext count = new PrintContext();
        // SelectCountClause prints COUNT() and sets only the count flag.
        assertEquals("SELECT COUNT() FROM Contact", print(query(new SelectClause.SelectCountClause(), "Contact",
                Optional.empty()), count));
        assertTrue(count.isCountQuery());
        assertFalse(count.isAggregate() || count.isForUpdate());

        PrintContext aggregate = new PrintContext();
        // MAX is a Field whose prefix list holds the function name and whose identifier is the
        // argument, so it prints MAX(Amount). The optional alias follows after a space, and the
        // function makes the query aggregate.
        SelectClause max = new SelectClause.SelectColumnClause(List.of(new SelectExpr.SelectColumnExpr(
                new Field(List.of(id("MAX")), Optional.of(fieldId("Amount"))), Optional.of(id("total")))));
        assertEquals("SELECT MAX(Amount) total FROM Opportunity", print(query(max, "Opportunity", Optional.empty()),
                aggregate));
        assertTrue(aggregate.isAggregate());

        PrintContext grouped = new PrintContext();
        // A GROUP BY alone marks the query aggregate, even when the select list has no function.
        GroupByClause groupBy = new GroupByClause(Optional.empty(), List.of(field("StageName")), Optional.empty());
        assertEquals("SELECT StageName FROM Opportunity GROUP BY StageName", print(query(columns("StageName"),
                "Opportunity", Optional.of(groupBy)), grouped));
        assertTrue(grouped.isAggregate());
        assertFalse(grouped.isCountQuery());
    }

    private static String print(Query query, PrintContext ctx) {
        return PrinterUtil.get().getFactory().queryPrinter().print(query, ctx);
    }

    private static Query query(SelectClause select, String entity, Optional<GroupByClause> groupBy) {
        return new Query(select, from(entity), Optional.empty(), Optional.empty(), Optional.empty(), groupBy,
                Optional.empty(), Optional.empty(), Optional.empty(), List.of(), List.of(), List.of());
    }

    private static FromClause from(String entity) {
        return new FromClause(List.of(new FromExpr(fieldId(entity), Optional.empty())));
    }

    /**
     * Each name becomes a column with no alias. The cast keeps the mapped list typed as
     * SelectExpr.
     */
    private static SelectClause columns(String... names) {
        return new SelectClause.SelectColumnClause(List.of(names).stream()
                .map(n -> (SelectExpr) new SelectExpr.SelectColumnExpr(field(n), Optional.empty())).toList());
    }

    private static WhereExpr compare(String name, QueryOp op, QueryExpr value) {
        return new WhereExpr.WhereOpExpr(field(name), op, value);
    }

    /**
     * A field with an empty prefix list, so it prints as just the name.
     */
    private static Field field(String name) {
        return new Field(List.of(), Optional.of(fieldId(name)));
    }

    private static FieldIdentifier fieldId(String name) {
        return new FieldIdentifier(L, Optional.empty(), id(name));
    }

    private static Identifier id(String name) {
        return new Identifier(L, name);
    }

    private static Expr variable(String name) {
        return new Expr.VariableExpr(Optional.empty(), List.of(id(name)));
    }
}
