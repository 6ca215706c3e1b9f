/*
 * Models a possibly dotted variable reference such as a.b.c, built as either a load or a store by
 * the two factory methods. The last name is the variable itself, and the names before it go to a
 * ReferenceExpression child that is validated and emitted before this node's own work. validate
 * resolves the variable, checks API visibility, builds a visitor Context and runs a load or store
 * validate visitor over the variable. emit reuses that variable and context, so it depends on a
 * validate that got past the lookup. The private Type strategy, Load or Store, supplies whatever
 * differs between reads and writes.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.Variable;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableEmitStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateLoadVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableValidateStoreVisitor;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.Iterables;

public class VariableExpression extends Expression {
  private final ReferenceExpression referenceExpression;
  private final Identifier name;
  /**
   * Load or Store strategy, fixed at construction; it decides the reference type, the visitors and
   * the extra context setup.
   */
  private final Type type;
  /**
   * Both this and context are filled in by validate and stay null until then, or for good if the
   * lookup fails.
   */
  private Variable variable;
  private VariableVisitor.Context context;

  private VariableExpression(AstNode definingNode, Expr.VariableExpr expr, Type type) {
    super(definingNode);
    this.type = type;
    // For names [a, b, c] the variable is c and the reference receives the prefix [a, b]; a single
    // name gives an empty prefix, and an empty names list makes Iterables.getLast throw
    // NoSuchElementException.
    this.name = Iterables.getLast(expr.names);
    this.referenceExpression = new ReferenceExpression(
        this,
        type.getReferenceType(),
        expr.dottedExpr,
        expr.names.subList(0, expr.names.size() - 1),
        name);
  }

  public static VariableExpression createStore(AstNode definingNode, Expr.VariableExpr expr) {
    return new VariableExpression(definingNode, expr, new Store());
  }

  public static VariableExpression createLoad(AstNode definingNode, Expr.VariableExpr expr) {
    return new VariableExpression(definingNode, expr, new Load());
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    // The qualifier is visited only when the visitor accepts this node, while visitEnd always
    // runs.
    if (visitor.visit(this, scope)) {
      referenceExpression.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    referenceExpression.validate(symbols, scope);

    // An invalid qualifier makes this node invalid too, with no message of its own, and skips the
    // lookup, which would need the qualifier's context and type.
    if (scope.getErrors().isInvalid(referenceExpression)) {
      scope.getErrors().markInvalid(this);
      return;
    }

    // A special static found by the reference takes the place of the normal lookup by defining
    // type, context, qualifier type and name.
    variable =
        (referenceExpression.getSpecialStatic() != null)
            ? referenceExpression.getSpecialStatic()
            : symbols.lookupVariableInfo(
                getDefiningType(),
                referenceExpression.getContext(),
                referenceExpression.getType(),
                name);

    // The error message is built by VariableErrorMessageOverride from the qualifier type and the
    // name.
    if (variable == null) {
      scope
          .getErrors()
          .markInvalid(
              this,
              VariableErrorMessageOverride.get(
                  symbols, getDefiningType(), referenceExpression.getType(), name.value));
      return;
    }

    // The API visibility check only runs when the variable's type is resolved; an unresolved type
    // skips it but still becomes this node's type below.
    if (variable.getType().isResolved()) {
      scope
          .getErrors()
          .addIfError(
              this,
              getLoc(),
              VisibleApiVersionUtil.checkApiVisible(
                  symbols,
                  getDefiningType(),
                  variable.getName(),
                  variable.getModifiers(),
                  variable.getMemberType()));
    }

    setType(variable.getType());

    // The context is anchored at the variable's name and linked to the qualifier's context, and
    // isLast marks this as the final segment of the dotted chain.
    context = new VariableVisitor.Context(name.loc);
    context.previous = referenceExpression.getContext();

    context.firstSObjectTypeInfo = referenceExpression.getFirstSObjectTypeInfo();
    context.isLast = true;
    // Load sets emitLast; Store copies isInitialStore from this node's options.
    type.additionalContextSetup(this, context);

    VariableVisitor visitor = type.createValidateVisitor(symbols, scope, this);
    this.variable.accept(visitor, context);

    // A store whose dotted qualifier is a SOQL or SOSL query is rejected after the store visitor
    // has already run.
    if (type.getReferenceType() == ReferenceType.STORE
        && ExpressionUtil.isSoqlOrSosl(referenceExpression.getDottedExpression())) {
      scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.expression.assignment"));
    }
  }

  @Override
  public void emit(Emitter emitter) {
    boolean shouldReset = false;

    try {
      // The load visitor is installed before the qualifier is emitted, and the returned flag
      // decides whether this call clears it again in the finally block, which also runs when
      // emission throws.
      shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
      referenceExpression.emit(emitter);
      // Load hands back the visitor installed above, while Store creates its own store visitor, so
      // the qualifier is always emitted as loads.
      VariableVisitor visitor = type.createEmitVisitor(emitter, this);
      this.variable.accept(visitor, context);
    } finally {
      if (shouldReset) {
        emitter.setVariableVisitor(null);
      }
    }
  }

  @Override
  public Location getLoc() {
    return name.loc;
  }

  public Variable getVariable() {
    return variable;
  }

  public ReferenceExpression getReferenceExpression() {
    return referenceExpression;
  }

  public Identifier getIdentifier() {
    return name;
  }

  public ReferenceType getReferenceType() {
    return type.getReferenceType();
  }

  private static class Load implements Type {
    @Override
    public VariableVisitor createValidateVisitor(
        SymbolResolver symbols, ValidationScope scope, VariableExpression node) {
      return VariableValidateLoadVisitor.create(symbols, scope, node);
    }

    @Override
    public VariableVisitor createEmitVisitor(Emitter emitter, VariableExpression expression) {
      // Returns the emitter's current visitor, which for this node's own emit is the one installed
      // just before.
      return emitter.getVariableVisitor();
    }

    @Override
    public void additionalContextSetup(
        VariableExpression expression, VariableVisitor.Context context) {
      context.emitLast = true;
    }

    @Override
    public ReferenceType getReferenceType() {
      return ReferenceType.LOAD;
    }
  }

  private static class Store implements Type {
    @Override
    public VariableVisitor createValidateVisitor(
        SymbolResolver symbols, ValidationScope scope, VariableExpression node) {
      return VariableValidateStoreVisitor.create(symbols, scope, node);
    }

    @Override
    public VariableVisitor createEmitVisitor(Emitter emitter, VariableExpression expression) {
      return new VariableEmitStoreVisitor(expression, emitter);
    }

    @Override
    public void additionalContextSetup(
        VariableExpression expression, VariableVisitor.Context context) {
      // Copied from the node's options so the store visitors can tell a first assignment apart
      // through the context.
      context.isInitialStore = expression.getOptions().isInitialStore;
    }

    @Override
    public ReferenceType getReferenceType() {
      return ReferenceType.STORE;
    }
  }

  private interface Type {
    VariableVisitor createValidateVisitor(
        SymbolResolver symbols, ValidationScope scope, VariableExpression node);

    VariableVisitor createEmitVisitor(Emitter emitter, VariableExpression expression);

    void additionalContextSetup(VariableExpression expression, VariableVisitor.Context context);

    ReferenceType getReferenceType();
  }
}
