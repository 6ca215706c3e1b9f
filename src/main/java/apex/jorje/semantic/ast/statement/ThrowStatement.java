/*
 * Node for a throw statement. It wraps the thrown expression, checks during validation that the
 * expression's type is an exception, and emits code that evaluates the expression and throws the
 * result. It is always returnable, so it counts like a return when an enclosing statement derives
 * its flag from its children.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

public class ThrowStatement extends Statement {

    private final Location loc;
    private final Expression expression;

    public ThrowStatement(AstNode definingNode, Stmnt.ThrowStmnt stmnt) {
        super(definingNode);

        this.loc = stmnt.loc;
        this.expression = AstNodeFactory.create(this, stmnt.expr);

        setReturnable(true);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The child expression is skipped when the visitor declines this node, but visitEnd still
        // runs.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // Returning here keeps a broken expression from also raising the exception-type error.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // Validate the thrown expression is an exception.
        if (!ExceptionTypeInfoUtil.isException(this.getDefiningType(), expression.getType())) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.throw.exception", expression.getType()));
        }
    }


    @Override
    public void emit(Emitter emitter) {
        {
            emitter.emitStatementExecuted(loc, true, false);
        }

        expression.emit(emitter);
        // ATHROW pops and throws the object that the expression left on the operand stack.
        emitter.emit(loc, Opcodes.ATHROW);
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
