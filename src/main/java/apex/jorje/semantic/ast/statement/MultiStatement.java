/*
 * Groups several nodes under one location. Traversal and validation pass to each child in order,
 * while emission ignores the children and runs only the supplied Emit callback.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import java.util.List;

public class MultiStatement extends Statement {
  private final Location loc;
  private final List<AstNode> statements;
  private final Emit emit;

  public MultiStatement(AstNode definingNode, Location loc, List<AstNode> statements, Emit emit) {
    super(definingNode);
    this.loc = loc;
    this.statements = statements;
    this.emit = emit;
  }

  /**
   * No visit or visitEnd is called for this node itself, so visitors see only its children.
   */
  @Override
  public final <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    for (AstNode node : statements) {
      node.traverse(visitor, scope);
    }
  }

  @Override
  public final void validate(SymbolResolver symbols, ValidationScope scope) {
    for (AstNode node : statements) {
      node.validate(symbols, scope);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    // The children are not emitted here; the callback alone decides the bytecode.
    emit.emit(emitter);
  }

  @Override
  public final Location getLoc() {
    return loc;
  }
}
