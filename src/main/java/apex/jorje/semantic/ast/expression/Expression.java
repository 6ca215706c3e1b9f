/*
 * Base class for expression nodes. At construction it takes the defining type from the parent node
 * and starts with an unresolved type, no top-level flag and default options. Validation later
 * fills in the type through setType. The two shared sentinel instances do nothing on traverse and
 * emit. INVALID marks itself invalid when validated, NOOP stays silent, and both throw from
 * getDefiningType.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.PrintVisitor;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

public abstract class Expression implements AstNode {

    /**
     * validate does nothing here, so using NOOP never adds an error.
     */
    public static final Expression NOOP = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public Location getLoc() {
            return Locations.NONE;
        }

        @Override
        public TypeInfo getDefiningType() {
            throw new UnexpectedCodePathException();
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
        }

        @Override
        public void emit(Emitter emitter) {
        }
    };

    /**
     * Validating INVALID always records an error on itself, which lets an enclosing node see its
     * child as invalid.
     */
    public static final Expression INVALID = new Expression() {
        @Override
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        @Override
        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        @Override
        public void emit(Emitter emitter) {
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
    private TypeInfo type;
    private TopLevel topLevel;

    private ExpressionOptions options;

    /**
     * The two sentinels use this constructor. With a null defining node their defining type would
     * be null, so both override getDefiningType to throw instead.
     */
    private Expression() {
        this(null);
    }

    Expression(AstNode definingNode) {
        this.definingType = definingNode == null ? null : definingNode.getDefiningType();
        // Until validate calls setType, getType returns this unresolved placeholder.
        this.type = UnresolvedTypeInfoFactory.get();
        // No method resets the flag, so setTopLevel can only switch it from NO to YES.
        this.topLevel = TopLevel.NO;
        this.options = new ExpressionOptions();
    }

    public final ExpressionOptions getOptions() {
        return options;
    }

    void setOptions(ExpressionOptions options) {
        this.options = options;
    }

    public TypeInfo getType() {
        return type;
    }

    public final void setType(TypeInfo type) {
        this.type = type;
    }

    public final boolean isTopLevel() {
        return topLevel == TopLevel.YES;
    }

    public final void setTopLevel() {
        topLevel = TopLevel.YES;
    }

    @Override
    public String toString() {
        // Printing walks the whole subtree with a PrintVisitor, so the cost grows with the size of
        // the expression.
        return StackScope.evaluate(this, new PrintVisitor());
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
