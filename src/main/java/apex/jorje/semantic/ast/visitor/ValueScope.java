package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

/**
 * Carries one value that a visitor computes from a subtree.
 */
public class ValueScope<T> extends Scope {
    /**
     * Starts as the default passed to evaluate. Each setValue overwrites it, so the last value set
     * during the walk wins.
     */
    private T value;

    private ValueScope(T value) {
        this.value = value;
    }

    /**
     * Walks the node with the visitor and returns what it set, or the default if it set nothing.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<ValueScope<T>> visitor, T defaultValue) {
        ValueScope<T> scope = new ValueScope<>(defaultValue);
        node.traverse(visitor, scope);
        return scope.value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
