/*
 * Models a whole if / else-if / else chain. Each parsed if block becomes an IfBlockStatement that
 * points back here for its location and exit label. An else part is always present: the parsed
 * else body, an INVALID placeholder when the parsed else has no body, or a synthetic block holding
 * a statement-executed marker when no else was written. Emission writes each branch, then the else
 * part, then the exit label. Every branch that does not return jumps to that label.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;

import org.objectweb.asm.Label;

public class IfElseBlockStatement extends Statement {
  private final List<IfBlockStatement> ifBlockStatements;
  private final Statement elseStatement;
  private final Location loc;
  private final Iterable<Statement> statements;
  /**
   * Not final because emit swaps in a new label after placing the current one; branches read it
   * through getExit while emit runs.
   */
  private Label exit;

  public IfElseBlockStatement(AstNode definingNode, Stmnt.IfElseBlock stmnt) {
    super(definingNode);
    this.loc = Locations.from(stmnt);

    ifBlockStatements = MoreIterables.filterNullTransform(stmnt.ifBlocks, (IfBlock ifBlock) ->
        new IfBlockStatement(this, ifBlock));

    elseStatement = stmnt.elseBlock
        .map(
            value -> {
              // An else with no body becomes an INVALID statement, so validating it marks the
              // chain invalid.
              if (value.stmnt == null) {
                return BlockStatement.builder()
                    .setDefiningNode(this)
                    .setStatement(Statement.INVALID)
                    .build();
              }
              return BlockStatement.builder()
                  .setDefiningNode(this)
                  .setStmnt(value.stmnt)
                  .build();
            })
        .orElse(BlockStatement.builder()
            .setDefiningNode(this)
            .setStatement(StatementExecuted.createReal(this, loc, true, true))
            .build());

    this.statements = Iterables.concat(ifBlockStatements, Collections.singletonList(elseStatement));
    // Returnability is derived from every branch, the else part included.
    setReturnable(statements);
    this.exit = new Label();
  }

  @Override
  public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
    if (visitor.visit(this, scope)) {
      for (Statement statement : statements) {
        statement.traverse(visitor, scope);
      }
    }
    visitor.visitEnd(this, scope);
  }

  @Override
  public void validate(SymbolResolver symbols, ValidationScope scope) {
    for (Statement statement : statements) {
      statement.validate(symbols, scope);
    }

    if (scope.getErrors().isInvalid(ifBlockStatements, elseStatement)) {
      scope.getErrors().markInvalid(this);
    }
  }

  @Override
  public void emit(Emitter emitter) {
    for (IfBlockStatement ifBlockStatement : ifBlockStatements) {
      ifBlockStatement.emit(emitter);
    }
    elseStatement.emit(emitter);
    emitter.emit(exit);
    // An ASM Label can be placed only once, so a fresh one lets this node be emitted again without
    // reusing a label that is already placed.
    exit = new Label();
  }

  @Override
  public Location getLoc() {
    return loc;
  }

  public Label getExit() {
    return exit;
  }
}
