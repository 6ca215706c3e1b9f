package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.services.I18nSupport;

/**
 * The SYMBOLS stage: makes every type of the unit, inner ones included, known to the resolver by
 * its bytecode name, so that the later stages of every unit can find it. A name that is already
 * taken is an error on the type that comes second.
 */
public class SymbolVisitor extends AstVisitor<SymbolScope> {

    /**
     * Triggers and anonymous classes go through the same add as classes, so all of them are
     * registered in the one resolver.
     */
    @Override
    public boolean visit(UserClass node, SymbolScope scope) {
        return add(node, scope);
    }

    @Override
    public boolean visit(UserInterface node, SymbolScope scope) {
        return add(node, scope);
    }

    @Override
    public boolean visit(UserEnum node, SymbolScope scope) {
        return add(node, scope);
    }

    @Override
    public boolean visit(UserTrigger node, SymbolScope scope) {
        return add(node, scope);
    }

    @Override
    public boolean visit(AnonymousClass node, SymbolScope scope) {
        return add(node, scope);
    }

    /**
     * Inner types are reached only through a type that was added, so a duplicate's members are not
     * registered either.
     */
    private static boolean add(Compilation node, SymbolScope scope) {
        if (scope.getSymbols().add(node.getDefiningType())) {
            // The error is marked on the node being visited and names its defining type.
            scope.getErrors().markInvalid(node,
                    I18nSupport.getLabel("duplicate.type.name", node.getDefiningType()));
            // Returning false stops the walk from descending into this node.
            return false;
        }
        // True lets the traversal continue into the type's members and inner types.
        return true;
    }
}
