package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A stack of values that a visitor builds bottom-up, each finished node leaving its result on top.
 */
public class StackScope<T> extends Scope {
    /**
     * Last pushed is first popped. ArrayDeque rejects null, so a visitor cannot push null as a
     * result.
     */
    private final Deque<T> stack = new ArrayDeque<>();

    /**
     * Walks the node and returns the value left on top, or null if the visitor left nothing.
     */
    public static <T> T evaluate(AstNode node, AstVisitor<StackScope<T>> visitor) {
        StackScope<T> scope = new StackScope<>();
        node.traverse(visitor, scope);
        return scope.stack.peek();
    }

    public void push(T value) {
        stack.push(value);
    }

    /**
     * Throws when nothing was pushed; check isEmpty first if a node may leave nothing.
     */
    public T pop() {
        return stack.pop();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }
}
