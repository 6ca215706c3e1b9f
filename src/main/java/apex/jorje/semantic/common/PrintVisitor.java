/*
 * Renders an AST back to Apex-like source text by walking it with a stack of strings. Each
 * visitEnd pops the text its children pushed and pushes the combined text, so operands sit in
 * source order with the last on top. A reference prefix ends in a dot that the following method or
 * variable name completes, and return statements push a marker first so a bare return can be told
 * apart from one with a value.
 */
package apex.jorje.semantic.common;

import apex.jorje.data.ast.LiteralType;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.ReferenceExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.StackScope;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterFactory;
import apex.jorje.services.printers.PrinterUtil;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;
import java.util.stream.Collectors;

public class PrintVisitor extends AstVisitor<StackScope<String>> {
  private final PrintContext context;
  private final PrinterFactory printer;
  /**
   * Created with new String so it is a distinct object; visitEnd compares by identity, so no
   * pushed text can be mistaken for the marker merely by being equal to it.
   */
  private static final String RETURN_MARKER = new String("return");

  public PrintVisitor() {
    printer = PrinterUtil.get().getFactory();
    context = new PrintContext();
  }

  protected boolean defaultVisit() {
    return true;
  }

  public void visitEnd(AssignmentExpression node, StackScope<String> scope) {
    // The right side was visited last, so it is on top and popped first; for x = 5 the stack holds
    // x then 5 and yields x = 5.
    String rhs = scope.pop();
    String lhs = scope.pop();
    scope.push(lhs + " = " + rhs);
  }

  public boolean visit(LiteralExpression node, StackScope<String> scope) {
    // Stop traversing, it will be primitive
    return false;
  }

  public void visitEnd(LiteralExpression node, StackScope<String> scope) {
    String value = Objects.toString(node.getLiteral());
    // Literal text comes from Objects.toString, so a null literal prints as null; strings get
    // single quotes, doubles a D suffix and longs an L suffix, so 3 as a long prints 3L.
    if (node.getLiteralType() == LiteralType.STRING) {
      scope.push("'" + value + "'");
    } else if (node.getLiteralType() == LiteralType.DOUBLE) {
      scope.push(value + "D");
    } else if (node.getLiteralType() == LiteralType.LONG) {
      scope.push(value + "L");
    } else {
      scope.push(value);
    }
  }

  public void visitEnd(ReferenceExpression node, StackScope<String> scope) {
    // A no-op dotted expression pushed nothing, so nothing is popped; otherwise its text gains a
    // trailing dot. Identifiers a and b print as a.b., leaving the dot for the name appended
    // later.
    String dottedExpr = node.isNoopDottedExpression() ? "" : scope.pop() + ".";
    String identifiers =
        (node.getJadtIdentifiers().isEmpty())
            ? ""
            : printer.dottedIdentifier().print(node.getJadtIdentifiers(), context) + ".";
    scope.push(dottedExpr + identifiers);
  }

  public void visitEnd(MethodCallExpression node, StackScope<String> scope) {
    // Parameters were pushed after the receiver, so they are popped first and the receiver text is
    // popped afterwards.
    String methodCallTail = getMethodCallTail(scope, node.getInputParameters().size());

    scope.push(scope.pop() + node.getMethodName() + methodCallTail);
  }

  public void visitEnd(NewObjectExpression node, StackScope<String> scope) {
    scope.push("new " + node.getMethodName() + getMethodCallTail(scope, node.getParameters().size()));
  }

  public void visitEnd(PostfixExpression node, StackScope<String> scope) {
    scope.push(scope.pop() + node.getOp());
  }

  public void visitEnd(PrefixExpression node, StackScope<String> scope) {
    scope.push(node.getOp() + scope.pop());
  }

  public void visitEnd(VariableExpression node, StackScope<String> scope) {
    scope.push(scope.pop() + node.getIdentifier().value);
  }

  public void visitEnd(BreakStatement node, StackScope<String> scope) {
    scope.push("break;\n");
  }

  public void visitEnd(ContinueStatement node, StackScope<String> scope) {
    scope.push("continue;\n");
  }

  public void visitEnd(ExpressionStatement node, StackScope<String> scope) {
    scope.push(scope.pop() + ";\n");
  }

  public boolean visit(ReturnStatement node, StackScope<String> scope) {
    scope.push(RETURN_MARKER);
    return true;
  }

  public void visitEnd(ReturnStatement node, StackScope<String> scope) {
    // The marker pushed in visit on top is read as a return without a value.
    String top = scope.pop();
    if (top == RETURN_MARKER) {
      scope.push("return;\n");
    } else {
      // With a value, the value was on top and the marker sits beneath it, so the marker is
      // discarded before the statement is built.
      scope.pop();
      scope.push("return " + top + ";\n");
    }
  }

  public void visitEnd(SuperMethodCallExpression node, StackScope<String> scope) {
    scope.push("super" + getMethodCallTail(scope, node.getNumParameters()));
  }

  public void visitEnd(ThisMethodCallExpression node, StackScope<String> scope) {
    scope.push("this" + getMethodCallTail(scope, node.getNumParameters()));
  }

  public void visitEnd(SuperVariableExpression node, StackScope<String> scope) {
    scope.push("super");
  }

  public void visitEnd(ThisVariableExpression node, StackScope<String> scope) {
    scope.push("this");
  }

  public void visitEnd(CastExpression node, StackScope<String> scope) {
    scope.push("(" + node.getType() + ")" + scope.pop());
  }

  private String getMethodCallTail(StackScope<String> scope, int numParameters) {
    Deque<String> params = new ArrayDeque<>();
    // Popping yields the last argument first; pushing each onto the front of the deque restores
    // order, so stacked x then y print as (x, y), and zero parameters give ().
    for (int i = 0; i < numParameters; i++) {
      params.push(scope.pop());
    }
    return params.stream().collect(Collectors.joining(", ", "(", ")"));
  }
}
