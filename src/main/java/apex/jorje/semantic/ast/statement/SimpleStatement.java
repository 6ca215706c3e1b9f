/*
 * Base for statements with no child nodes. Traversal never calls the visitor, validation does
 * nothing and the location is empty, so subclasses supply the rest. Subclasses are returnable
 * unless they pass Returnable.NO.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

/**
 * A statement with no block of code.
 */
public abstract class SimpleStatement extends Statement {

    public enum Returnable {
        NO, YES
    }

    public SimpleStatement(AstNode definingNode) {
        this(definingNode, Returnable.YES);
    }

    public SimpleStatement(AstNode definingNode, Returnable isReturnable) {
        super(definingNode);

        // Maps the enum onto the boolean flag kept by Statement.
        setReturnable(isReturnable == Returnable.YES);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {}

    @Override
    public Location getLoc() {
        return Locations.NONE;
    }

}
