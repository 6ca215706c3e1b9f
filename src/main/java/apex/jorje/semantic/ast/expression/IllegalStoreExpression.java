/*
 * Takes the place of an assignment target that can never be legal. It keeps only its source
 * location, is skipped by every visitor, and always fails validation with a fixed message.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

// Used for store expressions that are syntactically correct but illegal
public class IllegalStoreExpression extends Expression {
    /**
     * Location converted from the parser's Expr; this is the only data the node keeps.
     */
    private final Location loc;

    public IllegalStoreExpression(AstNode definingNode, Expr x) {
        super(definingNode);
        loc = Locations.from(x);
    }

    /**
     * Calls neither visit nor visitEnd, so no visitor ever sees this node.
     */
    @Override
    public <T extends Scope> void traverse(
            AstVisitor<T> visitor, T scope) {
        // End of traversal.
    }

    @Override
    public void validate(
            SymbolResolver symbols, ValidationScope scope) {
        scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }

    /**
     * Throws, since validate always marks this node invalid.
     */
    @Override
    public void emit(Emitter emitter) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
