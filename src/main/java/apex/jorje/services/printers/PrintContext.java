package apex.jorje.services.printers;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passed along while printing. Printing a query records here what the compiler reads afterwards:
 * the bind expressions met, and the entity and kind of the outermost query.
 */
public class PrintContext {
    /**
     * Bind expressions accumulate across print calls and nothing here removes them, so use one
     * context per print run.
     */
    private final List<Expr> bindExprs = new ArrayList<>();
    private FieldIdentifier entity;
    private boolean aggregate;
    private boolean countQuery;
    private boolean forUpdate;

    /**
     * The bind expressions in the order they were printed.
     */
    public List<Expr> getBindExprs() {
        // A read-only view, not a copy, so later addBindExpr calls show through a list fetched
        // earlier.
        return Collections.unmodifiableList(bindExprs);
    }

    public void addBindExpr(Expr expr) {
        bindExprs.add(expr);
    }

    /**
     * The first entity of the FROM clause of the outermost query, or null before a query is printed.
     */
    public FieldIdentifier getEntity() {
        return entity;
    }

    /**
     * Each call overwrites the entity. Keeping the outermost query's entity depends on the order
     * in which printers call this.
     */
    public void setEntity(FieldIdentifier entity) {
        this.entity = entity;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    /**
     * The three flags start false and stay false unless a printer sets them.
     */
    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    public boolean isCountQuery() {
        return countQuery;
    }

    public void setCountQuery(boolean countQuery) {
        this.countQuery = countQuery;
    }

    public boolean isForUpdate() {
        return forUpdate;
    }

    public void setForUpdate(boolean forUpdate) {
        this.forUpdate = forUpdate;
    }
}
