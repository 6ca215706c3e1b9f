package apex.jorje.data.ast;

import java.util.List;

/**
 * name = expr; expr is null when there is no value.
 */
public final class ForInit {
    public final List<Identifier> name;
    /**
     * Absence is null here, not Optional.empty() as in the neighbouring classes, so test for null
     * before use.
     */
    public final Expr expr;

    public ForInit(List<Identifier> name, Expr expr) {
        this.name = name;
        this.expr = expr;
    }
}
