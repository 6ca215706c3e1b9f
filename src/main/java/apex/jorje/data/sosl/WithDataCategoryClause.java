/*
 * The search counterpart of WithClause.WithDataCategories: it holds the same DataCategory list,
 * joined by AND, but is a plain class held in its own Search field rather than a match variant.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.DataCategory;

import java.util.List;

/**
 * WITH DATA CATEGORY, the selections joined by AND.
 */
public final class WithDataCategoryClause {
    public final List<DataCategory> categories;

    public WithDataCategoryClause(List<DataCategory> categories) {
        this.categories = categories;
    }

    public static WithDataCategoryClause _WithDataCategoryClause(List<DataCategory> categories) {
        return new WithDataCategoryClause(categories);
    }
}
