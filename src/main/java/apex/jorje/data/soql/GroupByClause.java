package apex.jorje.data.soql;

import java.util.List;
import java.util.Optional;

/**
 * GROUP BY fields, or GROUP BY ROLLUP(fields) or CUBE(fields), with an optional HAVING.
 */
public final class GroupByClause {
    /**
     * Empty for plain GROUP BY; when present, fields sit inside ROLLUP(...) or CUBE(...).
     */
    public final Optional<Grouping> grouping;
    public final List<Field> fields;
    /**
     * HAVING is held here, so it exists only together with a GROUP BY.
     */
    public final Optional<HavingClause> having;

    public GroupByClause(Optional<Grouping> grouping, List<Field> fields, Optional<HavingClause> having) {
        this.grouping = grouping;
        this.fields = fields;
        this.having = having;
    }

    public static GroupByClause _GroupByClause(Optional<Grouping> grouping, List<Field> fields, Optional<HavingClause> having) {
        return new GroupByClause(grouping, fields, having);
    }

    /**
     * The subtotal functions of GROUP BY.
     */
    public enum Grouping {
        ROLLUP,
        CUBE
    }
}
