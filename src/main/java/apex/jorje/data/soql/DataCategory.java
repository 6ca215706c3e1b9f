package apex.jorje.data.soql;

import apex.jorje.data.ast.Identifier;

import java.util.List;

/**
 * A data category selection: group, selector and one category or several in parentheses.
 */
public final class DataCategory {
    public final Identifier group;
    /**
     * One selector applies to every category in the list.
     */
    public final Selector selector;
    /**
     * Holds one entry when a single category is written, several when they are in parentheses.
     */
    public final List<Identifier> categories;

    public DataCategory(Identifier group, Selector selector, List<Identifier> categories) {
        this.group = group;
        this.selector = selector;
        this.categories = categories;
    }

    public static DataCategory _DataCategory(Identifier group, Selector selector, List<Identifier> categories) {
        return new DataCategory(group, selector, categories);
    }

    /**
     * How the categories are matched.
     */
    public enum Selector {
        AT,
        ABOVE,
        BELOW,
        ABOVE_OR_BELOW
    }
}
