/*
 * Wraps a parsed expression as a branch condition. The constructor builds the expression node,
 * validate requires it to have Boolean type, and getFalseLabel emits the test and returns the
 * label taken when the test is false. Emission visits only the root expression. A comparison
 * BooleanExpression emits its own compare-and-jump and hands over its false label. Otherwise
 * defaultVisit evaluates the value, unboxes it and jumps on IFEQ to a fresh label. Because each
 * getFalseLabel call writes bytecode, it must be called where the test belongs.
 */
package apex.jorje.semantic.ast.condition;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.NoopScope;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class StandardCondition implements Condition {
  private final TypeInfo definingType;
  private final Location loc;

  private final Expression condition;
  /**
   * Null until emit has run; emit is the only place that sets it.
   */
  private Label falseLabel;

  public StandardCondition(AstNode definingNode, Expr condition) {
    this.definingType = definingNode.getDefiningType();
    this.loc = Locations.from(condition);
    this.condition = AstNodeFactory.create(this, condition);
  }

  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      condition.traverse(visitor, scope);
    }
    visitor.visitEnd(this, scope);
  }

  public void validate(SymbolResolver resolver, ValidationScope scope) {
    condition.validate(resolver, scope);

    // An invalid expression makes this condition invalid as well, and returning early skips the
    // Boolean type check on it.
    if (scope.getErrors().isInvalid(condition)) {
      scope.getErrors().markInvalid(this); // Propagate
      return;
    }

    if (!condition.getType().equals(TypeInfos.BOOLEAN)) {
      scope.getErrors().markInvalid(this,
          I18nSupport.getLabel("invalid.condition.type", condition.getType()));
    }
  }

  public void emit(final Emitter emitter) {
    condition.traverse(new AstVisitor<NoopScope>() {
      @Override
      protected boolean defaultVisit() {
        // The value is unboxed before IFEQ, which jumps when the int on the stack is zero, that
        // is, when the Boolean is false.
        final Label falseLabel = new Label();

        condition.emit(emitter);
        emitter.unbox(condition.getType());
        emitter.emitJump(loc, Opcodes.IFEQ, falseLabel);

        StandardCondition.this.falseLabel = falseLabel;
        // Returning false keeps the traversal from descending into the expression's children, so
        // the test is emitted only once.
        return false;
      }

      @Override
      public boolean visit(BooleanExpression node, NoopScope scope) {
        if (node.getOp().isComparison()) {
          node.emitComparison(emitter);
          // The comparison has already jumped to its own false label, which becomes this
          // condition's label before the node's labels are reset.
          falseLabel = node.getFalseLabel();
          node.resetLabels();
          return false;
        }
        return defaultVisit();
      }

    }, NoopScope.get());
  }

  public TypeInfo getDefiningType() {
    return definingType;
  }

  public Location getLoc() {
    return condition.getLoc();
  }

  /**
   * Emits the test at the current point before returning its label, so every call writes the test
   * again.
   */
  public Label getFalseLabel(Emitter emitter) {
    emit(emitter);
    return falseLabel;
  }
}
