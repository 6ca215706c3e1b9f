/*
 * Base type for compiled type nodes. It holds the CompilationOutput that a subclass's emit stores
 * through the package-private setOutput. INVALID is a shared placeholder: it does nothing on
 * traverse and emit, marks itself invalid when validated, and reports an unresolved type and no
 * location.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedTypeInfoFactory;

public abstract class Compilation implements AstNode {
    public static final Compilation INVALID = new Compilation() {
        public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        }

        public void validate(SymbolResolver symbols, ValidationScope scope) {
            scope.getErrors().markInvalid(this);
        }

        public void emit(Emitter emitter) {
        }

        public TypeInfo getDefiningType() {
            return UnresolvedTypeInfoFactory.create("!Invalid!");
        }

        public Location getLoc() {
            return Locations.NONE;
        }
    };

    private CompilationOutput output = null;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    Compilation() {
    }

    public CompilationOutput getOutput() {
        // The assert only fires when assertions are enabled. Without them, calling this before
        // emit returns null.
        assert output != null : "output is not set";
        return output;
    }

    void setOutput(CompilationOutput output) {
        this.output = output;
    }
}
