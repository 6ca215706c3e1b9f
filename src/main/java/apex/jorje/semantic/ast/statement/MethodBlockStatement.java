/*
 * Wraps a method body and adds a preamble chosen from the enclosing method during validation. A
 * class static initializer gets a statement-executed marker, and a user-defined constructor gets a
 * ConstructorPreambleStatement. Every other method gets Statement.NOOP. The preamble is assigned
 * only in validate, so validate must run before emit. Emit writes the preamble, then runs
 * InitializeUseBeforeDefinedVisitor over the body when Version.V174 is greater than or equal to
 * the code unit's version, and then emits the body.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.EmitScope;
import apex.jorje.semantic.ast.visitor.InitializeUseBeforeDefinedVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.services.Version;

import com.google.common.collect.Iterables;

public class MethodBlockStatement extends Statement {
  private final Statement root;
  private Statement preamble;

  public MethodBlockStatement(AstNode definingNode, Statement root) {
    super(definingNode);
    this.root = root;
  }

  private static Statement get(AstNode definingNode, MethodInfo method, Statement root) {
    assert !(method.isStaticInitialization() && method.isConstructor()) : "method cannot be both clinit and init";
    // Only class units get the static-initializer marker; other unit types fall through to the
    // later checks.
    if (method.isStaticInitialization() && method.getDefiningType().getUnitType() == UnitType.CLASS) {
      return new SimpleStatement(definingNode) {
        @Override
        public void emit(Emitter emitter) {
          // The marker's location is read from the type on top of the emitter's type stack when
          // emitting, not when the preamble is built.
          StatementExecuted.createSynthetic(definingNode, emitter.getTypeStack().peek().getLoc(), false, false).emit(emitter);
        }
      };
    } else if (method.isConstructor() && method.getGenerated().isUserDefined) {
      return new ConstructorPreambleStatement(definingNode, method.getLoc(), root);
    } else {
      return Statement.NOOP;
    }
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    root.traverse(visitor, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    // The preamble depends on the method in the validation scope and is validated after the body.
    preamble = get(this, scope.getMethod(), root);
    root.validate(symbols, scope);
    preamble.validate(symbols, scope);

    setReturnable(root.isReturnable());

    if (scope.getErrors().isInvalid(root, preamble)) {
      scope.getErrors().markInvalid(this);
    }
  }

  public boolean hasBody() {
    return root != Statement.NOOP;
  }

  public boolean isLastStatementReturn() {
    // The value starts as root.isReturnable(). Each block's visitEnd then overwrites it with
    // whether that block's last statement is returnable, and empty blocks leave it unchanged.
    // Because visitEnd runs after a block's children, an outer block is handled after its inner
    // ones. A method with no body returns false before any visiting.
    return hasBody() && ValueScope.evaluate(root, new AstVisitor<ValueScope<Boolean>>() {
      @Override
      protected boolean defaultVisit() {
        return root.isReturnable();
      }

      @Override
      public void visitEnd(BlockStatement node, ValueScope<Boolean> scope) {
        if (!node.getStatements().isEmpty()) {
          scope.setValue(Iterables.getLast(node.getStatements()).isReturnable());
        }
      }
    }, root.isReturnable());
  }

  @Override
  public Location getLoc() {
    return root.getLoc();
  }

  @Override
  public void emit(Emitter emitter) {
    preamble.emit(emitter);
    // Version.V174 is compared against the defining type's code unit version.
    if (Version.V174.isGreaterThanOrEqual(getDefiningType().getCodeUnitDetails().getVersion())) {
      root.traverse(new InitializeUseBeforeDefinedVisitor(), new EmitScope(emitter));
    }
    root.emit(emitter);
  }
}
