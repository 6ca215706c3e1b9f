/*
 * A declaration statement with one type and one or more declarators. It keeps the type reference
 * and the shared modifiers, and builds a VariableDeclaration for each declarator that passes the
 * factory filter. Validation resolves the type and stops at the first failure among resolution, a
 * void type on newer versions, and visibility; only after that does it validate the modifiers and
 * each declaration in order. Emitting just emits each declaration in order. getType has a value
 * only after validate or resolveType has run.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

public class VariableDeclarationStatements extends Statement implements DeclarationStatement {

    private final TypeRef typeRef;
    private final Location loc;
    private final List<VariableDeclaration> declarations;
    private final ModifierGroup modifierInfo;
    private final ModifierNode modifiers;
    private TypeInfo type;

    public VariableDeclarationStatements(AstNode definingNode, Stmnt.VariableDeclStmnt stmnt) {
        super(definingNode);

        typeRef = stmnt.variableDecls.type;
        this.loc = Locations.from(stmnt);
        // Every group starts with the explicit statement-executed modifier, followed by the
        // modifiers written in source.
        this.modifierInfo = ModifierGroup.builder()
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
        .addAstModifiers(stmnt.variableDecls.modifiers)
        .build();
        // Declarators rejected by the factory filter are dropped, so this list may be shorter than
        // the parsed one.
        this.declarations = stmnt.variableDecls.decls.stream()
        .filter(AstNodeFactory.VARIABLE_DECLS_FILTER::apply)
        .map(variable -> new VariableDeclaration(this, variable))
        .collect(MoreIterables.toUnmodifiableList(stmnt.variableDecls.decls.size()));

        // Built last because it receives this node together with the group built above.
        modifiers = new ModifierNode(this, this.modifierInfo);
    }

    public TypeRef getTypeName() {
        return typeRef;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);

            for (VariableDeclaration declaration : declarations) {
                declaration.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The result is stored even when it is unresolved, so getType still returns it after a
        // failed validation.
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        // Void variables are rejected only when this node's version is at least V168; older
        // versions accept them.
        if (type.equals(TypeInfos.VOID) && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
            return;
        }

        // Fails if either check fails: the SfdcOnly visibility test, or the general visibility
        // test, which also checks generic type arguments and takes test methods into account.
        if (!Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, getDefiningType(), type) ||
            !Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod(), Visibility.CheckGenericTypeArguments.YES)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        modifiers.validate(symbols, scope);

        for (VariableDeclaration declaration : declarations) {
            declaration.validate(symbols, scope);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        for (VariableDeclaration declaration : declarations) {
            declaration.emit(emitter);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public TypeInfo getType() {
        // With assertions enabled, this fails if neither validate nor resolveType has set the
        // type.
        assert (type != null);
        return type;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifierInfo;
    }

    /**
     * Sets the type without any of validate's checks or error reporting.
     */
    public void resolveType(SymbolResolver symbols) {
        type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
    }
}
