/*
 * Checks that the SOSL search printer renders a full Search tree as text, and records its bind
 * expressions in the PrintContext in the order they appear in that text. The tree has a bound FIND
 * term, an IN NAME FIELDS scope, a RETURNING list, a snippet option and an overall LIMIT. The
 * first RETURNING object carries its own fields, WHERE and LIMIT.
 */
package apex.jorje.services.printers.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.soql.BindExpr;
import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.FieldIdentifier;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.NumberClause;
import apex.jorje.data.soql.QueryExpr;
import apex.jorje.data.soql.QueryOp;
import apex.jorje.data.soql.WhereClause;
import apex.jorje.data.soql.WhereExpr;
import apex.jorje.data.sosl.FindClause;
import apex.jorje.data.sosl.InClause;
import apex.jorje.data.sosl.ReturningClause;
import apex.jorje.data.sosl.ReturningExpr;
import apex.jorje.data.sosl.ReturningSelectExpr;
import apex.jorje.data.sosl.Search;
import apex.jorje.data.sosl.WithSnippetClause;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SearchPrinterTest {
    private static final Location L = Locations.NONE;

    @Test
    void searchWithBindsInTextOrder() {
        Expr term = variable("term");
        Expr name = variable("name");
        // Besides the fields, ReturningSelectExpr takes the WHERE, two empty slots, LIMIT 5 and
        // one more empty slot. The fields and clauses all print inside one pair of parentheses
        // after the object name.
        ReturningSelectExpr accountFields = new ReturningSelectExpr(List.of(field("Id"), field("Name")),
                Optional.of(new WhereClause(new WhereExpr.WhereOpExpr(field("Name"), QueryOp.LIKE,
                        new QueryExpr.QueryBindExpr(new BindExpr(name))))),
                Optional.empty(), Optional.empty(), Optional.of(new LimitClause(new NumberClause.NumberValue(5))),
                Optional.empty());
        // Contact has no select part, so it prints as the bare object name with no parentheses.
        Search search = new Search(new FindClause.FindBind(new BindExpr(term)), Optional.of(InClause.NAME),
                Optional.of(new ReturningClause(List.of(
                        new ReturningExpr(fieldId("Account"), Optional.of(accountFields)),
                        new ReturningExpr(fieldId("Contact"), Optional.empty())))),
                Optional.empty(), Optional.empty(), Optional.of(new WithSnippetClause(Optional.of(20))),
                Optional.empty(), List.of(), Optional.of(new LimitClause(new NumberClause.NumberValue(10))),
                List.of());

        PrintContext ctx = new PrintContext();
        // The optional snippet length prints as (target_length = 20), and the search-wide LIMIT
        // comes last.
        assertEquals("FIND :term IN NAME FIELDS RETURNING Account(Id, Name WHERE Name LIKE :name LIMIT 5), "
                + "Contact WITH SNIPPET (target_length = 20) LIMIT 10",
                PrinterUtil.get().getFactory().searchPrinter().print(search, ctx));
        // The FIND bind comes before the bind inside RETURNING, matching their order in the
        // printed text.
        assertEquals(List.of(term, name), ctx.getBindExprs());
    }

    private static Field field(String name) {
        return new Field(List.of(), Optional.of(fieldId(name)));
    }

    private static FieldIdentifier fieldId(String name) {
        return new FieldIdentifier(L, Optional.empty(), new Identifier(L, name));
    }

    private static Expr variable(String name) {
        return new Expr.VariableExpr(Optional.empty(), List.of(new Identifier(L, name)));
    }
}
