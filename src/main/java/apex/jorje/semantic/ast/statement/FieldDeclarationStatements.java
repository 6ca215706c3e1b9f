/*
 * A statement node that holds several field declarations sharing one declared type and one
 * modifier set, built from a parsed variable-declaration statement. The constructor makes a
 * FieldDeclaration child for each declarator that passes the filter, plus a modifier node.
 * Traversal visits the modifiers, then each declaration. validate resolves the shared type and
 * stops at the first failure: unresolved, void, or not visible. Only a visible type lets the
 * modifiers and children be validated. getType needs validate to have run first, because the type
 * is stored there.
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
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.List;

/** Used to declare multiple field declarations at a time. */
public class FieldDeclarationStatements extends Statement
    implements DeclarationStatement {

  private final TypeRef typeRef;
  private final Location loc;
  private final List<FieldDeclaration> declarations;
  private final ModifierGroup modifiersInfo;
  private final ModifierNode modifiers;
  /**
   * Null until validate assigns it; getType asserts on this, so calling it before validation fails
   * when assertions are enabled.
   */
  private TypeInfo type;

  public FieldDeclarationStatements(
      AstNode parent, Stmnt.VariableDeclStmnt decl) {
    super(parent);
    this.typeRef = decl.variableDecls.type;
    this.loc = Locations.from(decl);
    // Only declarators accepted by VARIABLE_DECLS_FILTER become children, each with this node as
    // parent; the unmodifiable list is sized by the unfiltered count, so it may hold fewer
    // entries.
    this.declarations =
        decl.variableDecls
            .decls
            .stream()
            .filter(AstNodeFactory.VARIABLE_DECLS_FILTER::apply)
            .map(variable -> new FieldDeclaration(this, variable))
            .collect(MoreIterables.toUnmodifiableList(decl.variableDecls.decls.size()));
    // EXPLICIT_STATEMENT_EXECUTED is always added alongside whatever modifiers the source wrote.
    this.modifiersInfo = ModifierGroup.builder()
        .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
        .addAstModifiers(decl.variableDecls.modifiers)
        .build();
    this.modifiers = new ModifierNode(this, modifiersInfo);
  }

  public TypeRef getTypeName() {
    return typeRef;
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      modifiers.traverse(visitor, scope);
      for (FieldDeclaration declaration : declarations) {
        declaration.traverse(visitor, scope);
      }
    }
    // visitEnd is called even when visit returned false and the children were skipped.
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The type is stored before any check, so getType returns it even when this node is later
    // marked invalid.
    type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
    if (!type.isResolved()) {
      scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
      return;
    }

    // Void is rejected only when this node's version is V168 or later; for earlier versions a void
    // type passes on to the visibility check.
    if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.VOID)
        && Version.V168.isLessThanOrEqual(VersionUtil.get(this))) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.variable"));
      return;
    }

    // Both visibility checks must pass. Otherwise the node is marked with type.not.visible, and
    // neither the modifiers nor any declaration is validated.
    if (Visibility.isTypeSfdcOnlyVisibleFromCurrentType(symbols, getDefiningType(), type)
        && Visibility.isTypeVisible(
            symbols.getAccessEvaluator(),
            getDefiningType(),
            type,
            false,
            Visibility.CheckGenericTypeArguments.YES)) {
      modifiers.validate(symbols, scope);

      for (FieldDeclaration declaration : declarations) {
        declaration.validate(symbols, scope);
      }
    } else {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", new Object[] {type}));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // Only the declarations produce output; the shared modifiers and type emit nothing here.
    for (FieldDeclaration declaration : declarations) {
      declaration.emit(emitter);
    }
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  @Override
  public TypeInfo getType() {
    assert type != null;
    return type;
  }

  @Override
  public ModifierGroup getModifiers() {
    return modifiersInfo;
  }
}
