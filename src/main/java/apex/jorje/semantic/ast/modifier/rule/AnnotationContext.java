package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.Version;

/**
 * What the modifier and annotation rules see of the declaration they check: its node, its
 * modifiers, the type it is declared in and where errors go. Each kind of declaration has its own
 * context, and a context rule is applied to the kinds it knows (types, methods and fields).
 */
public abstract class AnnotationContext {
    private final AstNode node;
    /**
     * This is null for a parameter context outside a method.
     */
    private final TypeInfo definingType;
    private final ModifierGroup modifiers;
    private final SymbolResolver symbols;
    private final Errors errors;

    /**
     * The constructor is package-private, so only the contexts in this package can be created. The
     * symbols and errors are read from the scope once, here.
     */
    AnnotationContext(AstNode node, TypeInfo definingType, ModifierGroup modifiers, SymbolScope scope) {
        this.node = node;
        this.definingType = definingType;
        this.modifiers = modifiers;
        this.symbols = scope.getSymbols();
        this.errors = scope.getErrors();
    }

    /**
     * Applies the rule to this kind of declaration; kinds without a rule method do nothing.
     */
    public void accept(AnnotationContextRule rule) {
    }

    public AstNode getNode() {
        return node;
    }

    public TypeInfo getDefiningType() {
        return definingType;
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    public SymbolResolver getSymbols() {
        return symbols;
    }

    public Errors getErrors() {
        return errors;
    }

    /**
     * This dereferences the defining type, so a context that can lack one must override it, as the
     * parameter context does.
     */
    public Version getVersion() {
        return definingType.getCodeUnitDetails().getVersion();
    }

    /**
     * An error about the modifiers themselves, reported where they are written, or at the
     * declaration when their group has no place of its own (fields, locals).
     */
    public void addError(String message) {
        // The node is marked invalid in both cases; only the reported location changes.
        errors.markInvalid(node, Locations.isReal(modifiers.getLoc()) ? modifiers.getLoc() : node.getLoc(), message);
    }

    /**
     * An error about the declaration the modifiers apply to, reported at the declaration.
     */
    public void addNodeError(String message) {
        errors.markInvalid(node, message);
    }
}
