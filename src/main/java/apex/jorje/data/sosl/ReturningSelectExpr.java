/*
 * Holds the field list of one returned object together with its optional WHERE, USING LISTVIEW,
 * ORDER BY, LIMIT and OFFSET clauses. It reuses the query clause classes, so searches and queries
 * share these types.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.Field;
import apex.jorje.data.soql.LimitClause;
import apex.jorje.data.soql.OffsetClause;
import apex.jorje.data.soql.OrderByClause;
import apex.jorje.data.soql.WhereClause;

import java.util.List;
import java.util.Optional;

/**
 * The part of a returned object in parentheses: its fields and optional clauses.
 */
public final class ReturningSelectExpr {
    public final List<Field> fields;
    /**
     * An empty Optional means the clause was not written.
     */
    public final Optional<WhereClause> where;
    /**
     * USING here is the search form, which names a list view, not the query form SoqlUsingClause.
     */
    public final Optional<SoslUsingClause> using;
    public final Optional<OrderByClause> orderBy;
    public final Optional<LimitClause> limit;
    public final Optional<OffsetClause> offset;

    public ReturningSelectExpr(List<Field> fields, Optional<WhereClause> where, Optional<SoslUsingClause> using, Optional<OrderByClause> orderBy, Optional<LimitClause> limit, Optional<OffsetClause> offset) {
        this.fields = fields;
        this.where = where;
        this.using = using;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
    }

    public static ReturningSelectExpr _ReturningSelectExpr(List<Field> fields, Optional<WhereClause> where, Optional<SoslUsingClause> using, Optional<OrderByClause> orderBy, Optional<LimitClause> limit, Optional<OffsetClause> offset) {
        return new ReturningSelectExpr(fields, where, using, orderBy, limit, offset);
    }
}
