package apex.jorje.data.sosl;

import apex.jorje.data.Location;
import apex.jorje.data.soql.DataCategory;

import java.util.List;

/**
 * WITH DATA CATEGORY, the selections joined by AND.
 */
public final class WithDataCategoryClause {
    public final Location loc;
    public final List<DataCategory> categories;

    public WithDataCategoryClause(Location loc, List<DataCategory> categories) {
        this.loc = loc;
        this.categories = categories;
    }

    public static WithDataCategoryClause _WithDataCategoryClause(Location loc, List<DataCategory> categories) {
        return new WithDataCategoryClause(loc, categories);
    }
}
