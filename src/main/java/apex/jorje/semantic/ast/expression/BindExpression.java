package apex.jorje.semantic.ast.expression;

/**
 * One Apex expression bound into a query: its value goes to the query under the name.
 */
public final class BindExpression {
    private final String name;
    private final Expression expression;

    /**
     * Package-private, so only this package builds binds; the name and the expression are stored
     * as given.
     */
    BindExpression(String name, Expression expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public Expression getExpression() {
        return expression;
    }
}
