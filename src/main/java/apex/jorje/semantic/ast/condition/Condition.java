/*
 * Defines the contract for nodes that decide a branch: an implementation emits its test and,
 * through getFalseLabel, gives the label that code jumps to when the test is false. The shared
 * NOOP instance emits nothing and returns a null label.
 */
package apex.jorje.semantic.ast.condition;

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

import org.objectweb.asm.Label;

/**
 * A condition is an expression that decides a branch.
 */
public interface Condition extends AstNode {
  /**
   * Placeholder condition: traversal, validation and emission do nothing, getLoc gives no real
   * location, and asking for its defining type throws.
   */
  Condition NOOP = new Condition() {
    public Label getFalseLabel(Emitter emitter) {
      return null;
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) { }

    public void validate(SymbolResolver resolver, ValidationScope scope) { }

    public void emit(Emitter emitter) { }

    public TypeInfo getDefiningType() {
      throw new UnexpectedCodePathException();
    }

    public Location getLoc() {
      return Locations.NONE;
    }
  };

  Label getFalseLabel(Emitter emitter);
}
