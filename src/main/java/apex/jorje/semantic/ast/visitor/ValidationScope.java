package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Scope of the VALIDATE stage. Besides the locals and static context of {@link SymbolScope} it
 * knows the method being validated, the blocks open in it (and how many statements of each were
 * already checked), the loops around the node and the instance initializers of the enclosing
 * class.
 */
public class ValidationScope extends SymbolScope {

    /**
     * The code of one method, or of the instance initializers (method null).
     */
    private static class Frame {
        /**
         * Null in the instance-initializer frame, which makes isOutsideMethod true while
         * initializers are validated.
         */
        private final MethodInfo method;
        /**
         * One counter per open block, with the innermost on top. An int[1] lets the top counter be
         * incremented in place without popping it.
         */
        private final Deque<int[]> blocks = new ArrayDeque<>();
        /**
         * Counts loops inside this frame only. A new frame starts at zero, so a loop around an
         * anonymous class does not count inside that class's methods.
         */
        private int loops;

        Frame(MethodInfo method) {
            this.method = method;
        }
    }

    /**
     * Innermost method or initializer on top. Most methods below call frames.peek() unchecked, so
     * block, loop and pseudo-block calls need an open frame.
     */
    private final Deque<Frame> frames = new ArrayDeque<>();
    /**
     * Innermost class on top, so a nested class sees its own initializers and not those of its
     * outer class.
     */
    private final Deque<List<Statement>> classStatements = new ArrayDeque<>();

    public ValidationScope(SymbolResolver symbols, Errors errors) {
        super(symbols, errors);
    }

    public MethodInfo getMethod() {
        // Null both when no frame is open and inside the initializer frame.
        return frames.isEmpty() ? null : frames.peek().method;
    }

    public boolean isOutsideMethod() {
        return getMethod() == null;
    }

    /**
     * Code of a test method may see what is only visible to tests.
     */
    public boolean isTestMethod() {
        return !isOutsideMethod() && getMethod().getModifiers().isTest();
    }

    public boolean isLooping() {
        return !frames.isEmpty() && frames.peek().loops > 0;
    }

    /**
     * Whether no statement of the innermost block was validated yet, e.g. for super() and this().
     */
    public boolean isFirstStatementInBlock() {
        // Example: after the first statement of a block is checked, incrementBlock raises its
        // counter from 0 to 1, and this turns false.
        return !frames.isEmpty() && !frames.peek().blocks.isEmpty() && frames.peek().blocks.peek()[0] == 0;
    }

    /**
     * Whether the innermost block is the body of the method itself.
     */
    public boolean isTopLevelBlock() {
        // Size 1 means only the body's block is open. A nested block statement raises it to 2.
        return !frames.isEmpty() && frames.peek().blocks.size() == 1;
    }

    public void incrementBlock() {
        // Needs an open frame with at least one open block. Otherwise peek returns null and this
        // throws.
        frames.peek().blocks.peek()[0]++;
    }

    /**
     * The loose statements of an anonymous block sit in no block of their own.
     */
    public void pushAnonymousPseudoBlock() {
        // Pushed onto the top frame, so a frame must be open. Each push needs a matching
        // popAnonymousPseudoBlock.
        frames.peek().blocks.push(new int[1]);
    }

    public void popAnonymousPseudoBlock() {
        frames.peek().blocks.pop();
    }

    /**
     * The instance initializers of the innermost class, which each of its constructors runs.
     */
    public List<Statement> getClassStatements() {
        // Gives an empty list outside any class, never null.
        return classStatements.isEmpty() ? Collections.emptyList() : classStatements.peek();
    }

    @Override
    public void push(UserClass node) {
        classStatements.push(node.getStatements());
    }

    @Override
    public void pop(UserClass node) {
        classStatements.pop();
    }

    @Override
    public void push(Method node) {
        super.push(node);
        frames.push(new Frame(node.getMethodInfo()));
    }

    @Override
    public void pop(Method node) {
        // The frame comes off before the parent state, reversing push, so both sets of stacks
        // unwind in step.
        frames.pop();
        super.pop(node);
    }

    @Override
    public void push(ConstructorPreamble node) {
        super.push(node);
        frames.push(new Frame(null));
    }

    @Override
    public void pop(ConstructorPreamble node) {
        frames.pop();
        super.pop(node);
    }

    @Override
    public void push(BlockStatement node) {
        super.push(node);
        frames.peek().blocks.push(new int[1]);
    }

    @Override
    public void pop(BlockStatement node) {
        frames.peek().blocks.pop();
        super.pop(node);
    }

    @Override
    public void push(ForLoopStatement node) {
        super.push(node);
        frames.peek().loops++;
    }

    @Override
    public void pop(ForLoopStatement node) {
        frames.peek().loops--;
        super.pop(node);
    }

    @Override
    public void push(ForEachStatement node) {
        super.push(node);
        frames.peek().loops++;
    }

    @Override
    public void pop(ForEachStatement node) {
        frames.peek().loops--;
        super.pop(node);
    }

    /**
     * Do and while loops only raise the loop count. Unlike the other loops, they push no locals.
     */
    public void push(DoLoopStatement node) {
        frames.peek().loops++;
    }

    public void pop(DoLoopStatement node) {
        frames.peek().loops--;
    }

    public void push(WhileLoopStatement node) {
        frames.peek().loops++;
    }

    public void pop(WhileLoopStatement node) {
        frames.peek().loops--;
    }
}
