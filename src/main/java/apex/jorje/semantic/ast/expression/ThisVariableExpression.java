/*
 * AST node for this used as a value. validate rejects it in a static context and otherwise types
 * it as the defining class; emit loads local slot 0.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ThisVariableExpression extends Expression {
    private final Location loc;

    public ThisVariableExpression(AstNode definingNode, Expr.ThisVariableExpr expr) {
        super(definingNode);
        loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // In a static context there is no instance in slot 0, so the node is marked invalid and
        // gets no type.
        if (symbols.staticContext().get()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.this.static.context"));
            return;
        }

        setType(getDefiningType());
    }

    @Override
    public void emit(Emitter emitter) {
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
