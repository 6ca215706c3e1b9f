/*
 * Context for a local variable, whose modifiers come from its local info. It keeps the base
 * accept, so context rules do nothing for locals.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.statement.VariableDeclaration;
import apex.jorje.semantic.ast.visitor.SymbolScope;

public class LocalContext extends AnnotationContext {
    public LocalContext(VariableDeclaration node, SymbolScope scope) {
        super(node, node.getDefiningType(), node.getLocalInfo().getModifiers(), scope);
    }
}
