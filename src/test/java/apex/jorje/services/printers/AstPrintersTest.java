/*
 * Builds small Apex syntax trees by hand and checks the exact source text that the printers from
 * PrinterUtil's factory produce. It covers class, enum, interface and trigger units, nested
 * statements with four-space indentation, parenthesised expressions, and user errors and
 * locations. Helpers at the bottom wrap plain names in Identifiers, TypeRefs and VariableExprs at
 * Locations.NONE, and wrap one member in public class Foo. Each print call gets a fresh
 * PrintContext, so no state carries from one assertion to the next.
 */
package apex.jorje.services.printers;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.AssignmentOp;
import apex.jorje.data.ast.BinaryOp;
import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.BooleanOp;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.ElseBlock;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.ForInit;
import apex.jorje.data.ast.ForInits;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.IfBlock;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.data.ast.LiteralType;
import apex.jorje.data.ast.MethodDecl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.PostfixOp;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerAction;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TriggerWhen;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.data.errors.LexicalError;
import apex.jorje.data.errors.SyntaxError;
import apex.jorje.data.errors.UserError;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AstPrintersTest {
    private static final Location L = Locations.NONE;
    /**
     * The factory hands out a separate printer for each node kind: compilation unit, expression,
     * user error and location.
     */
    private final PrinterFactory factory = PrinterUtil.get().getFactory();

    @Test
    void classWithField() {
        // A field member is a VariableDecls holding modifiers, one type and a list of declarators.
        // Each declarator has an optional initialiser, here 1.
        BlockMember field = new BlockMember.FieldMember(new VariableDecls(
                List.of(new Modifier.PrivateModifier(L)), type("Integer"),
                List.of(new VariableDecl(id("x"), Optional.of(integer(1))))));
        // Members are indented four spaces inside the braces. The public modifier comes from the
        // classDecl helper.
        assertEquals("public class Foo {\n    private Integer x = 1;\n}", print(classDecl(field)));
    }

    @Test
    void methodWithIfElseAndForLoop() {
        // IfElseBlock takes a list of IfBlocks plus an optional ElseBlock. Here there is one if
        // whose block returns with no value, and an else that assigns n = n - 1.
        Stmnt ifElse = new Stmnt.IfElseBlock(L,
                List.of(new IfBlock(new Expr.BooleanExpr(var("i"), BooleanOp.DOUBLE_EQUAL, integer(1)),
                        block(new Stmnt.ReturnStmnt(L, Optional.empty())))),
                Optional.of(new ElseBlock(block(new Stmnt.ExpressionStmnt(L,
                        new Expr.AssignmentExpr(var("n"), AssignmentOp.EQUALS,
                                new Expr.BinaryExpr(var("n"), BinaryOp.SUBTRACTION, integer(1))))))));
        // The C-style control holds an optional init, condition and update, and the loop body is
        // optional too. The init declares the type Integer once for the listed names, i = 0.
        Stmnt loop = new Stmnt.ForLoop(L, new ForControl.CStyleForControl(
                Optional.of(new ForInits(Optional.of(type("Integer")),
                        List.of(new ForInit(List.of(id("i")), integer(0))))),
                Optional.of(new Expr.BooleanExpr(var("i"), BooleanOp.LESS_THAN, var("n"))),
                Optional.of(new Expr.PostfixExpr(L, var("i"), PostfixOp.INC))),
                Optional.of(block(ifElse)));
        // An empty modifier list prints no modifier, so the method line starts at its return type.
        // void is built as an ordinary class type reference.
        MethodDecl method = new MethodDecl(List.of(), Optional.of(type("void")), id("run"),
                List.of(new FormalParameter(List.of(), type("Integer"), id("n"))), Optional.of(block(loop)));
        // Each nesting level adds four more spaces, and every closing brace lines up with the line
        // that opened it. The else keeps the form "} else {" on one line.
        assertEquals("public class Foo {\n"
                + "    void run(Integer n) {\n"
                + "        for (Integer i = 0; i < n; i++) {\n"
                + "            if (i == 1) {\n"
                + "                return;\n"
                + "            } else {\n"
                + "                n = n - 1;\n"
                + "            }\n"
                + "        }\n"
                + "    }\n"
                + "}", print(classDecl(new BlockMember.MethodMember(method))));
    }

    @Test
    void enumWithConstants() {
        EnumDecl decl = new EnumDecl(L, List.of(new Modifier.PublicModifier(L)), id("Color"),
                List.of(id("RED"), id("GREEN")));
        // Each enum constant goes on its own line, with commas between constants and none after
        // the last.
        assertEquals("public enum Color {\n    RED,\n    GREEN\n}", print(new CompilationUnit.EnumDeclUnit(decl)));
    }

    @Test
    void interfaceWithAbstractMethod() {
        // The second Optional, Base, becomes the extends clause. A method whose body Optional is
        // empty prints as a declaration that ends in a semicolon.
        InterfaceDecl decl = new InterfaceDecl(L, List.of(new Modifier.GlobalModifier(L)), id("Shape"),
                Optional.empty(), Optional.of(type("Base")), List.of(new BlockMember.MethodMember(new MethodDecl(
                        List.of(), Optional.of(type("Integer")), id("area"), List.of(), Optional.empty()))));
        assertEquals("global interface Shape extends Base {\n    Integer area();\n}",
                print(new CompilationUnit.InterfaceDeclUnit(decl)));
    }

    @Test
    void triggerWithUsagesAndStatement() {
        // A trigger unit takes its name, the object list, an empty Optional, its usages and its
        // body members. Each usage pairs a when with an action, and the usages print
        // comma-separated inside parentheses.
        CompilationUnit trigger = new CompilationUnit.TriggerDeclUnit(id("T"), List.of(id("Account")), Optional.empty(),
                List.of(new TriggerUsage(L, new TriggerWhen.TriggerBefore(), new TriggerAction.TriggerInsert()),
                        new TriggerUsage(L, new TriggerWhen.TriggerAfter(), new TriggerAction.TriggerUpdate())),
                List.of(new BlockMember.StmntBlockMember(new Stmnt.DmlInsertStmnt(L, var("x")))));
        assertEquals("trigger T on Account (before insert, after update) {\n    insert x;\n}", print(trigger));
    }

    @Test
    void parenthesesOnlyWhereTheTreeNeedsThem() {
        Expr sum = new Expr.BinaryExpr(var("a"), BinaryOp.ADDITION, var("b"));
        Expr product = new Expr.BinaryExpr(var("b"), BinaryOp.MULTIPLICATION, var("c"));
        // Parentheses depend on precedence and position. A sum under a product needs them, but a
        // product under a sum does not. A sum as the right operand of a subtraction needs them
        // even at equal precedence, because a - a + b would group as (a - a) + b.
        assertEquals("(a + b) * c", print(new Expr.BinaryExpr(sum, BinaryOp.MULTIPLICATION, var("c"))));
        assertEquals("a + b * c", print(new Expr.BinaryExpr(var("a"), BinaryOp.ADDITION, product)));
        assertEquals("a - (a + b)", print(new Expr.BinaryExpr(var("a"), BinaryOp.SUBTRACTION, sum)));
    }

    @Test
    void errorsWithTheirLocation() {
        Location loc = new Location(2, 5, 14, 15);
        // The unexpected token is quoted, and the present expected-token Optional adds the
        // "expecting ';'" part.
        UserError syntax = new UserError.Syntax(new SyntaxError(loc, "x", Optional.of("';'")));
        assertEquals("line 2, column 5: unexpected token 'x', expecting ';'",
                factory.userErrorPrinter().print(syntax, ctx()));
        assertEquals("line 2, column 5: unrecognized text '#'",
                factory.userErrorPrinter().print(new UserError.Lexical(new LexicalError(loc, "#")), ctx()));
    }

    @Test
    void locations() {
        assertEquals("line 3, column 7", factory.loc().print(new Location(3, 7, 40, 41), ctx()));
        // Locations.NONE prints as "unknown location" instead of a line and column.
        assertEquals("unknown location", factory.loc().print(Locations.NONE, ctx()));
    }

    private String print(CompilationUnit unit) {
        return factory.compilationUnitPrinter().print(unit, ctx());
    }

    private String print(Expr expr) {
        return factory.exprPrinter().print(expr, ctx());
    }

    private static PrintContext ctx() {
        return new PrintContext();
    }

    /**
     * Every class-level test shares this header, so each expected string starts with "public class
     * Foo {".
     */
    private static CompilationUnit classDecl(BlockMember member) {
        return new CompilationUnit.ClassDeclUnit(new ClassDecl(L, List.of(new Modifier.PublicModifier(L)), id("Foo"),
                Optional.empty(), Optional.empty(), List.of(), List.of(member)));
    }

    private static Stmnt block(Stmnt... stmnts) {
        return new Stmnt.BlockStmnt(L, List.of(stmnts));
    }

    private static Identifier id(String name) {
        return new Identifier(L, name);
    }

    /**
     * A class type reference with a single name part and the other Optionals empty.
     */
    private static TypeRef type(String name) {
        return new TypeRef.ClassTypeRef(Optional.empty(), List.of(id(name)), Optional.empty());
    }

    private static Expr var(String name) {
        return new Expr.VariableExpr(Optional.empty(), List.of(id(name)));
    }

    private static Expr integer(int value) {
        return new Expr.LiteralExpr(L, LiteralType.INTEGER, value);
    }
}
