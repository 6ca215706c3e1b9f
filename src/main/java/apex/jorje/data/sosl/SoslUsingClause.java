/*
 * Holds the list view name of a search's USING clause as a plain Identifier, unlike the query
 * form, which goes through UsingExpr.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.ast.Identifier;

/**
 * USING LISTVIEW = name.
 */
public final class SoslUsingClause {
    public final Identifier listView;

    public SoslUsingClause(Identifier listView) {
        this.listView = listView;
    }

    public static SoslUsingClause _SoslUsingClause(Identifier listView) {
        return new SoslUsingClause(listView);
    }
}
