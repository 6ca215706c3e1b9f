package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.compilation.ConstructorPreamble;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.CatchBlockStatement;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;

/**
 * What a walk over the tree carries along. Nodes that open a scope (a type, a method, a block, a
 * loop) push themselves on entry and pop themselves on exit; the overload picked is that of the
 * node's own class. A plain walk keeps nothing, so every hook here is empty; the symbol and
 * validation scopes track locals, static context, methods, blocks and loops through them.
 */
public abstract class Scope {

    /**
     * Members and types that open no scope of their own here (fields, properties, enums, ...).
     */
    public void push(AstNode node) {
    }

    public void pop(AstNode node) {
    }

    /**
     * A call through an AstNode-typed reference reaches only push(AstNode), never these overloads.
     */
    public void push(UserClass node) {
    }

    public void pop(UserClass node) {
    }

    public void push(ConstructorPreamble node) {
    }

    public void pop(ConstructorPreamble node) {
    }

    public void push(Method node) {
    }

    public void pop(Method node) {
    }

    /**
     * Scopes that keep stacks need each push matched by the pop of the same overload. A missed pop
     * leaves the stack off by one for the rest of the walk.
     */
    public void push(BlockStatement node) {
    }

    public void pop(BlockStatement node) {
    }

    public void push(ForLoopStatement node) {
    }

    public void pop(ForLoopStatement node) {
    }

    public void push(ForEachStatement node) {
    }

    public void pop(ForEachStatement node) {
    }

    public void push(CatchBlockStatement node) {
    }

    public void pop(CatchBlockStatement node) {
    }
}
