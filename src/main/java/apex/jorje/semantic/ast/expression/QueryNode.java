package apex.jorje.semantic.ast.expression;

import java.util.List;

/**
 * An inline SOQL or SOSL query, as the host's query validator sees it.
 */
public interface QueryNode {
    /** The query as written, without the brackets. */
    String getRawQuery();

    /** The query printed back from its tree, with the binds taken out. */
    String getCanonicalQuery();

    /**
     * The binds that the canonical query has taken out.
     */
    List<BindExpression> getBindExpressions();
}
