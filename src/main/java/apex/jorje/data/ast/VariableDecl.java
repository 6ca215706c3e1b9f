/*
 * Holds one declared name with its optional initializer; the factory just calls the constructor.
 */
package apex.jorje.data.ast;

import java.util.Optional;

/**
 * name = assignment
 */
public final class VariableDecl {
    public final Identifier name;
    /**
     * Empty when the declaration has no initializer.
     */
    public final Optional<Expr> assignment;

    public VariableDecl(Identifier name, Optional<Expr> assignment) {
        this.name = name;
        this.assignment = assignment;
    }

    public static VariableDecl _VariableDecl(Identifier name, Optional<Expr> assignment) {
        return new VariableDecl(name, assignment);
    }
}
