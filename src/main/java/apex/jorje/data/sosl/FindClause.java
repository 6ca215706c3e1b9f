/*
 * Represents the FIND part of a search as one of two variants reached through match: a search text
 * written in quotes, or a BindExpr in its place.
 */
package apex.jorje.data.sosl;

import apex.jorje.data.soql.BindExpr;

/**
 * What a search looks for.
 */
public abstract class FindClause {
    private FindClause() {
    }

    public static FindClause _FindString(String search) {
        return new FindString(search);
    }

    public static FindClause _FindBind(BindExpr bind) {
        return new FindBind(bind);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public interface MatchBlock<R> {
        R _case(FindString x);
        R _case(FindBind x);
    }

    /**
     * The text between the quotes, its escapes kept.
     */
    public static final class FindString extends FindClause {
        /**
         * Escapes are kept as written, so a consumer that needs the actual search text has to
         * unescape it itself.
         */
        public final String search;

        public FindString(String search) {
            this.search = search;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class FindBind extends FindClause {
        /**
         * Holds the bind in place of text; nothing here resolves it.
         */
        public final BindExpr bind;

        public FindBind(BindExpr bind) {
            this.bind = bind;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
