/*
 * Builds the two pieces of an enhanced for loop's variable. The first is a declaration statement,
 * made only when the loop control names a type. The second is an expression that stores each
 * element into the named variable. With no type, the declaration is Statement.NOOP, and the store
 * targets an existing variable. Both pieces are returned together in a ForEachVariable.
 */
package apex.jorje.semantic.ast.statement;

import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.expression.Expression;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Optional;

class ForEachInitFactory {
  private ForEachInitFactory() {}

  public static ForEachVariable create(
      ForEachStatement definingNode, ForControl.EnhancedForControl forControl) {
    // Builds a declaration with no modifiers, the control's type, and a single declarator that has
    // no initializer. The declarator takes only the first element of init.name, so for (Integer i
    // : xs) yields a declaration of i.
    Statement declaration =
        forControl
            .type
            .map(
                fieldType ->
                    AstNodeFactory.create(
                        definingNode,
                        Stmnt._VariableDeclStmnt(
                            VariableDecls._VariableDecls(
                                Collections.emptyList(),
                                fieldType,
                                ImmutableList.of(
                                    VariableDecl._VariableDecl(
                                        forControl.init.name.get(0), Optional.empty()))))))
            .orElse(Statement.NOOP);
    // The store uses the whole init.name list and no qualifying expression, unlike the
    // declaration, which uses only the first name.
    final Expr.VariableExpr initExpr =
        new Expr.VariableExpr(Optional.empty(), forControl.init.name);
    Expression expression = AstNodeFactory.createStore(definingNode, initExpr);

    return new ForEachVariable(declaration, expression);
  }

  /**
   * Holder that pairs the declaration with the store expression built for the same loop.
   */
  public static class ForEachVariable {
    public final Expression expression;
    public final Statement declaration;

    public ForEachVariable(Statement declaration, Expression expression) {
      this.expression = expression;
      this.declaration = declaration;
    }
  }
}
