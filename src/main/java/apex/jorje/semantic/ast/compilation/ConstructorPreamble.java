/*
 * A statement that groups class-level statements so they can be traversed and validated together.
 * Each pass pushes this node on the scope around the children and pops it in finally, even when a
 * child throws.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

public class ConstructorPreamble extends Statement {
    private final List<Statement> classStatements;

    public ConstructorPreamble(AstNode definingNode, List<Statement> classStatements) {
        super(definingNode);
        this.classStatements = classStatements;
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
            for (Statement statement : classStatements) {
                statement.traverse(visitor, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            for (Statement statement : classStatements) {
                statement.validate(symbols, scope);
            }
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Emits nothing, so the wrapped statements are not written out through this node.
     */
    public void emit(Emitter emitter) {

    }

    /**
     * Reports no source location.
     */
    public Location getLoc() {
        return Locations.NONE;
    }
}
