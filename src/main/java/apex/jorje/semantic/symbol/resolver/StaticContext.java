package apex.jorje.semantic.symbol.resolver;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Whether the code being resolved runs without an instance (a static method or initializer), as a
 * stack that follows nested members.
 */
public class StaticContext {
    private final Deque<Boolean> stack = new ArrayDeque<>();

    public void push(boolean isStatic) {
        // Push when entering a member and pop when leaving it, so the top entry belongs to the
        // innermost member.
        stack.push(isStatic);
    }

    public void pop() {
        // Must pair with push; ArrayDeque.pop throws NoSuchElementException on an empty stack.
        stack.pop();
    }

    public boolean exists() {
        return !stack.isEmpty();
    }

    /**
     * False outside any member.
     */
    public boolean get() {
        // The exists check keeps peek from returning null, which would throw when unboxed.
        return exists() && stack.peek();
    }
}
