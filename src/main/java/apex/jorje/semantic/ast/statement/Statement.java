/*
 * Common base for statement nodes: it keeps the type that defines the node and a returnable flag,
 * and offers two shared singleton statements. NOOP does nothing at any stage, while INVALID flags
 * itself as invalid when validated and emits nothing. The package-private setReturnable overloads
 * let composite statements copy or combine the flags of their children.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public abstract class Statement implements AstNode {

    /**
     * Stands for an absent statement, such as a missing finally block; it has no defining node, so
     * asking for its defining type throws.
     */
    public static final Statement NOOP = new Statement() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {}

        @Override
        public void emit(Emitter emitter) {

        }
    };

    public static final Statement INVALID = new Statement() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {}

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            // Recording the error here lets enclosing nodes see an invalid child and mark
            // themselves invalid.
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
            // No-op, we already reported an error.
        }

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }
    };

    private final TypeInfo definingType;
    private boolean returnable;

    private Statement() {
        this(null);
    }

    protected Statement(AstNode definingNode) {
        // Only the node's defining type is kept. A null node, as the singletons pass, leaves it
        // null, and the flag starts false until a subclass sets it.
        this.definingType = definingNode == null ? null : definingNode.getDefiningType();
        this.returnable = false;
    }

    public final void setReturnable(boolean isReturnable) {
        this.returnable = isReturnable;
    }

    public final boolean isReturnable() {
        return returnable;
    }

    final void setReturnable(Statement statement) {
        this.returnable = statement.isReturnable();
    }

    /**
     * Empty input gives true; otherwise the first non-returnable statement sets false and stops.
     * For example, the flags true, false, true stop at the second.
     */
    final void setReturnable(Iterable<Statement> statements) {
        for (Statement statement : statements) {
            if (!statement.isReturnable()) {
                this.returnable = false;
                return;
            }
        }

        this.returnable = true;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
