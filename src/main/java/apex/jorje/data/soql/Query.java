/*
 * Gathers one SOQL query: the select list and FROM clause, which are not Optional, each other
 * clause as an Optional that is empty when the query lacks it, and trailing options, tracking and
 * update stats as lists. Because QueryInnerExpr holds a Query, queries nest, and a WHERE value can
 * contain a whole inner query with its own clauses. The constructor and factory take all twelve
 * parts positionally, so adding a clause means changing both signatures and every call to them.
 */
package apex.jorje.data.soql;

import java.util.List;
import java.util.Optional;

/**
 * A SOQL query: SELECT ... FROM ... and its optional clauses, in the order they are printed. Also
 * the inner query of a select list or of a WHERE value.
 */
public final class Query {
    public final SelectClause select;
    public final FromClause from;
    public final Optional<SoqlUsingClause> using;
    public final Optional<WhereClause> where;
    public final Optional<WithClause> with;
    public final Optional<GroupByClause> groupBy;
    public final Optional<OrderByClause> orderBy;
    public final Optional<LimitClause> limit;
    public final Optional<OffsetClause> offset;
    /**
     * Lists rather than Optionals, so several of each can be held and any of them can be empty.
     */
    public final List<QueryOption> options;
    public final List<TrackingType> tracking;
    public final List<UpdateStatsClause> updateStats;

    public Query(SelectClause select, FromClause from, Optional<SoqlUsingClause> using, Optional<WhereClause> where, Optional<WithClause> with, Optional<GroupByClause> groupBy, Optional<OrderByClause> orderBy, Optional<LimitClause> limit, Optional<OffsetClause> offset, List<QueryOption> options, List<TrackingType> tracking, List<UpdateStatsClause> updateStats) {
        this.select = select;
        this.from = from;
        this.using = using;
        this.where = where;
        this.with = with;
        this.groupBy = groupBy;
        this.orderBy = orderBy;
        this.limit = limit;
        this.offset = offset;
        this.options = options;
        this.tracking = tracking;
        this.updateStats = updateStats;
    }

    public static Query _Query(SelectClause select, FromClause from, Optional<SoqlUsingClause> using, Optional<WhereClause> where, Optional<WithClause> with, Optional<GroupByClause> groupBy, Optional<OrderByClause> orderBy, Optional<LimitClause> limit, Optional<OffsetClause> offset, List<QueryOption> options, List<TrackingType> tracking, List<UpdateStatsClause> updateStats) {
        return new Query(select, from, using, where, with, groupBy, orderBy, limit, offset, options, tracking, updateStats);
    }
}
