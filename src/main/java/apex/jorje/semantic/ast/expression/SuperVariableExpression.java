/*
 * AST node for super used as a value. validate rejects it in a static context or when the defining
 * type has no superclass; otherwise it gives the node the superclass as its type. emit loads local
 * slot 0, the current instance.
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
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class SuperVariableExpression extends Expression {
    private final Location loc;

    public SuperVariableExpression(AstNode definingNode, Expr.SuperVariableExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        visitor.visit(this, scope);
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The static-context check comes first, so super in a static member reports that error
        // rather than a missing superclass.
        if (symbols.staticContext().get()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.super.static.context"));
            return;
        }

        TypeInfo type = getDefiningType();
        final TypeInfo superType = type.parents().superType();
        if (superType == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("no.super.type", type));
            return;
        }

        // Only the static type changes; the emitted value is the same reference that this would
        // load.
        setType(superType);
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
