/*
 * Context for a type. Its modifiers are taken from the defining type itself rather than the node.
 * Its accept sends context rules to their type overload.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.visitor.SymbolScope;

public class TypeContext extends AnnotationContext {
    public TypeContext(Compilation node, SymbolScope scope) {
        super(node, node.getDefiningType(), node.getDefiningType().getModifiers(), scope);
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }
}
