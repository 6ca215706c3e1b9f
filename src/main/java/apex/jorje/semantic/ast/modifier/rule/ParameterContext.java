/*
 * Context for a method parameter's modifiers. It keeps the base accept, so context rules do
 * nothing for it.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.visitor.SymbolScope;

public class ParameterContext extends AnnotationContext {
    public ParameterContext(Parameter node, SymbolScope scope) {
        super(node, node.getDefiningType(), node.getModifierInfo(), scope);
    }
}
