/*
 * Context for a method. It also holds the method's symbol info for rules to read. Its accept sends
 * context rules to their method overload, which the base accept would not do.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

public class MethodContext extends AnnotationContext {
    private final MethodInfo methodInfo;

    public MethodContext(Method node, SymbolScope scope) {
        super(node, node.getDefiningType(), node.getModifiers(), scope);
        this.methodInfo = node.getMethodInfo();
    }

    public MethodInfo getMethodInfo() {
        return methodInfo;
    }

    @Override
    public void accept(AnnotationContextRule rule) {
        rule.validate(this);
    }
}
