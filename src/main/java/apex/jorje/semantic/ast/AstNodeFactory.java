/*
 * Converts parser data-tree nodes (statements, expressions, compilation units, property and
 * variable declarations) into semantic AST nodes. It dispatches on each node's variant through its
 * MatchBlock visitor and calls the matching constructor, builder or static factory. Every node
 * created in one call receives the same definingNode, so code that builds a subtree passes the
 * enclosing node down. A null statement, expression or compilation unit, and the switch and
 * invalid-declaration variants, map to the shared INVALID sentinels of Statement, Expression and
 * Compilation instead of throwing. The list helpers map each element through the single-node
 * factories, and createStore is the separate entry point for expressions that are written to
 * rather than read.
 */
package apex.jorje.semantic.ast;

import apex.jorje.data.ast.BlockMember;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.ForControl;
import apex.jorje.data.ast.Modifier;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.VariableDecl;
import apex.jorje.data.ast.VariableDecls;
import apex.jorje.semantic.ast.compilation.AnonymousClass;
import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.ast.compilation.UserClass;
import apex.jorje.semantic.ast.compilation.UserEnum;
import apex.jorje.semantic.ast.compilation.UserInterface;
import apex.jorje.semantic.ast.compilation.UserTrigger;
import apex.jorje.semantic.ast.expression.ArrayLoadExpression;
import apex.jorje.semantic.ast.expression.ArrayStoreExpression;
import apex.jorje.semantic.ast.expression.AssignmentExpression;
import apex.jorje.semantic.ast.expression.BinaryExpression;
import apex.jorje.semantic.ast.expression.BooleanExpression;
import apex.jorje.semantic.ast.expression.CastExpression;
import apex.jorje.semantic.ast.expression.ClassRefExpression;
import apex.jorje.semantic.ast.expression.Expression;
import apex.jorje.semantic.ast.expression.IllegalStoreExpression;
import apex.jorje.semantic.ast.expression.InstanceOfExpression;
import apex.jorje.semantic.ast.expression.JavaMethodCallExpression;
import apex.jorje.semantic.ast.expression.JavaVariableExpression;
import apex.jorje.semantic.ast.expression.LiteralExpression;
import apex.jorje.semantic.ast.expression.MethodCallExpression;
import apex.jorje.semantic.ast.expression.NestedExpression;
import apex.jorje.semantic.ast.expression.NestedStoreExpression;
import apex.jorje.semantic.ast.expression.NewKeyValueObjectExpression;
import apex.jorje.semantic.ast.expression.NewListInitExpression;
import apex.jorje.semantic.ast.expression.NewListLiteralExpression;
import apex.jorje.semantic.ast.expression.NewMapInitExpression;
import apex.jorje.semantic.ast.expression.NewMapLiteralExpression;
import apex.jorje.semantic.ast.expression.NewObjectExpression;
import apex.jorje.semantic.ast.expression.NewSetInitExpression;
import apex.jorje.semantic.ast.expression.NewSetLiteralExpression;
import apex.jorje.semantic.ast.expression.PackageVersionExpression;
import apex.jorje.semantic.ast.expression.PostfixExpression;
import apex.jorje.semantic.ast.expression.PrefixExpression;
import apex.jorje.semantic.ast.expression.SoqlExpression;
import apex.jorje.semantic.ast.expression.SoslExpression;
import apex.jorje.semantic.ast.expression.SuperMethodCallExpression;
import apex.jorje.semantic.ast.expression.SuperVariableExpression;
import apex.jorje.semantic.ast.expression.TernaryExpression;
import apex.jorje.semantic.ast.expression.ThisMethodCallExpression;
import apex.jorje.semantic.ast.expression.ThisVariableExpression;
import apex.jorje.semantic.ast.expression.TriggerVariableExpression;
import apex.jorje.semantic.ast.expression.VariableExpression;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.Annotation;
import apex.jorje.semantic.ast.statement.BlockStatement;
import apex.jorje.semantic.ast.statement.BreakStatement;
import apex.jorje.semantic.ast.statement.ContinueStatement;
import apex.jorje.semantic.ast.statement.DmlDeleteStatement;
import apex.jorje.semantic.ast.statement.DmlInsertStatement;
import apex.jorje.semantic.ast.statement.DmlMergeStatement;
import apex.jorje.semantic.ast.statement.DmlUndeleteStatement;
import apex.jorje.semantic.ast.statement.DmlUpdateStatement;
import apex.jorje.semantic.ast.statement.DmlUpsertStatement;
import apex.jorje.semantic.ast.statement.DoLoopStatement;
import apex.jorje.semantic.ast.statement.ExpressionStatement;
import apex.jorje.semantic.ast.statement.FieldDeclarationStatements;
import apex.jorje.semantic.ast.statement.ForEachStatement;
import apex.jorje.semantic.ast.statement.ForLoopStatement;
import apex.jorje.semantic.ast.statement.IfElseBlockStatement;
import apex.jorje.semantic.ast.statement.ReturnStatement;
import apex.jorje.semantic.ast.statement.RunAsBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.statement.ThrowStatement;
import apex.jorje.semantic.ast.statement.TryCatchFinallyBlockStatement;
import apex.jorje.semantic.ast.statement.VariableDeclarationStatements;
import apex.jorje.semantic.ast.statement.WhileLoopStatement;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Holds only static members, and the private constructor stops instances. Java picks among the
 * create overloads by the static type of the argument, such as Stmnt, Expr, CompilationUnit or
 * PropertyDecl, so passing a value typed as a supertype changes which factory runs.
 */
public final class AstNodeFactory {

    /**
     * Accepts a declaration only when both it and its name are non-null; for example, a
     * VariableDecl whose name field is null is rejected.
     */
    public static final Predicate<VariableDecl> VARIABLE_DECLS_FILTER =
            variable -> variable != null && variable.name != null;

    private AstNodeFactory() {
    }

    /**
     * A null statement gives Statement.INVALID. Otherwise match runs the _case for the statement's
     * concrete variant, and that case wraps the parser node x together with definingNode.
     */
    public static Statement create(AstNode definingNode, Stmnt stmnt) {
        if (stmnt == null) {
            return Statement.INVALID;
        }
        return stmnt.match(new Stmnt.MatchBlock<Statement>() {

            @Override
            public Statement _case(Stmnt.BlockStmnt x) {
                // Block statements are the one variant built through a builder; all other
                // statements here use a constructor.
                return BlockStatement.builder().setDefiningNode(definingNode).setStmnt(x).build();
            }

            @Override
            public Statement _case(Stmnt.ExpressionStmnt x) {
                return new ExpressionStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ReturnStmnt x) {
                return new ReturnStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ThrowStmnt x) {
                return new ThrowStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.BreakStmnt x) {
                return new BreakStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.ContinueStmnt x) {
                return new ContinueStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlInsertStmnt x) {
                return new DmlInsertStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpdateStmnt x) {
                return new DmlUpdateStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUpsertStmnt x) {
                return new DmlUpsertStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlDeleteStmnt x) {
                return new DmlDeleteStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlUndeleteStmnt x) {
                return new DmlUndeleteStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DmlMergeStmnt x) {
                return new DmlMergeStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.WhileLoop x) {
                return new WhileLoopStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.DoLoop x) {
                return new DoLoopStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.IfElseBlock x) {
                return new IfElseBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.RunAsBlock x) {
                return new RunAsBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.TryCatchFinallyBlock x) {
                return new TryCatchFinallyBlockStatement(definingNode, x);
            }

            @Override
            public Statement _case(Stmnt.VariableDeclStmnt x) {
                return new VariableDeclarationStatements(definingNode, x);
            }

            // A for loop needs its control clause to choose the node type. An enhanced control,
            // for (x : items), yields ForEachStatement, and a C-style control, init; condition;
            // step, yields ForLoopStatement. Both receive the outer loop node as well as the
            // matched control. A null control leaves nothing to dispatch on, so it becomes
            // Statement.INVALID.
            @Override
            public Statement _case(final Stmnt.ForLoop loop) {
                if (loop.forControl == null) {
                    return Statement.INVALID;
                }
                return loop.forControl.match(new ForControl.MatchBlock<Statement>() {
                    @Override
                    public Statement _case(ForControl.EnhancedForControl x) {
                        return new ForEachStatement(definingNode, loop, x);
                    }

                    @Override
                    public Statement _case(ForControl.CStyleForControl x) {
                        return new ForLoopStatement(definingNode, loop, x);
                    }
                });
            }

            // Callers get the same INVALID sentinel that null input produces, so the result alone
            // does not tell the two cases apart.
            @Override
            public Statement _case(Stmnt.SwitchStatement x) {
                // Switch statements are not supported here
                return Statement.INVALID;
            }
        });
    }

    /**
     * Expression counterpart of the statement factory: null gives Expression.INVALID, and every
     * other Expr variant is wrapped with definingNode. Nodes built here are loads, or reads; write
     * targets come only from createStore.
     */
    public static Expression create(AstNode definingNode, Expr expr) {
        if (expr == null) {
            return Expression.INVALID;
        }
        return expr.match(new Expr.MatchBlock<Expression>() {

            @Override
            public Expression _case(Expr.AssignmentExpr x) {
                return new AssignmentExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.TernaryExpr x) {
                return new TernaryExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PrefixExpr x) {
                return new PrefixExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.BinaryExpr x) {
                return new BinaryExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.CastExpr x) {
                return new CastExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.InstanceOf x) {
                return new InstanceOfExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.BooleanExpr x) {
                return new BooleanExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.TriggerVariableExpr x) {
                return new TriggerVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PackageVersionExpr x) {
                return new PackageVersionExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.PostfixExpr x) {
                return new PostfixExpression(definingNode, x);
            }

            // An array access is always a load here; the same Expr.ArrayExpr becomes an
            // ArrayStoreExpression only when it is passed to createStore.
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayLoadExpression(definingNode, x);
            }

            // Variables go through the static VariableExpression.createLoad rather than a
            // constructor, which mirrors createStore's use of VariableExpression.createStore for
            // the write side.
            @Override
            public Expression _case(Expr.VariableExpr x) {
                return VariableExpression.createLoad(definingNode, x);
            }

            @Override
            public Expression _case(Expr.MethodCallExpr x) {
                return new MethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.JavaMethodCallExpr x) {
                return new JavaMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.JavaVariableExpr x) {
                return new JavaVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SuperMethodCallExpr x) {
                return new SuperMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SuperVariableExpr x) {
                return new SuperVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ThisMethodCallExpr x) {
                return new ThisMethodCallExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ThisVariableExpr x) {
                return new ThisVariableExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.ClassRefExpr x) {
                return new ClassRefExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.LiteralExpr x) {
                return new LiteralExpression(definingNode, x);
            }

            // Construction expressions dispatch a second time, on the creator. List, set and map
            // each have an Init and a Literal form, and key-value and standard creation complete
            // the set. Each resulting node receives both the outer NewExpr and the matched
            // creator. A null creator becomes Expression.INVALID.
            @Override
            public Expression _case(final Expr.NewExpr expr) {
                if (expr.creator == null) {
                    return Expression.INVALID;
                }
                return expr.creator.match(new NewObject.MatchBlock<Expression>() {
                    @Override
                    public Expression _case(NewObject.NewListInit x) {
                        return new NewListInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewListLiteral x) {
                        return new NewListLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewSetInit x) {
                        return new NewSetInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewSetLiteral x) {
                        return new NewSetLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewMapInit x) {
                        return new NewMapInitExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewMapLiteral x) {
                        return new NewMapLiteralExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewKeyValue x) {
                        return new NewKeyValueObjectExpression(definingNode, expr, x);
                    }

                    @Override
                    public Expression _case(NewObject.NewStandard x) {
                        return new NewObjectExpression(definingNode, expr, x);
                    }
                });
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                return new NestedExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SoqlExpr x) {
                return new SoqlExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.SoslExpr x) {
                return new SoslExpression(definingNode, x);
            }
        });
    }

    /**
     * Builds the top-level node for a whole unit, and both a null unit and InvalidDeclUnit give
     * Compilation.INVALID. The constructors do not all take every argument: triggers and anonymous
     * blocks get no definingType, enums get no errors, and classes and interfaces get all three.
     */
    public static Compilation create(
            final Errors errors,
            final SourceFile source,
            final AstNode definingType,
            CompilationUnit unit
    ) {
        if (unit == null) {
            return Compilation.INVALID;
        }

        return unit.match(new CompilationUnit.MatchBlock<Compilation>() {

            @Override
            public Compilation _case(CompilationUnit.TriggerDeclUnit x) {
                return new UserTrigger(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.AnonymousBlockUnit x) {
                return new AnonymousClass(errors, source, x);
            }

            @Override
            public Compilation _case(CompilationUnit.EnumDeclUnit x) {
                return new UserEnum(source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.ClassDeclUnit x) {
                return new UserClass(errors, source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InterfaceDeclUnit x) {
                return new UserInterface(errors, source, definingType, x);
            }

            @Override
            public Compilation _case(CompilationUnit.InvalidDeclUnit x) {
                return Compilation.INVALID;
            }
        });
    }

    /**
     * Passes the declaration straight to Property with no variant dispatch; it is the only factory
     * here that also threads the errors collector to a member node.
     */
    public static Property create(
            final Errors errors,
            AstNode definingNode,
            PropertyDecl propertyDecl
    ) {
        return new Property(errors, definingNode, propertyDecl);
    }

    /**
     * Field declarations reuse the statement representation: the VariableDecls is wrapped in a new
     * Stmnt.VariableDeclStmnt, so FieldDeclarationStatements is built from the same shape as a
     * local variable statement.
     */
    public static FieldDeclarationStatements create(
            AstNode definingNode,
            VariableDecls variableDecls
    ) {
        return new FieldDeclarationStatements(definingNode, new Stmnt.VariableDeclStmnt(variableDecls));
    }

    // Represents a property as a field declaration of the same name, type and modifiers
    public static FieldDeclarationStatements create(
            AstNode definingNode,
            BlockMember.PropertyMember property
    ) {
        // A null property throws NullPointerException here, before any node is built, and a null
        // propertyDecl throws on the next statement.
        PropertyDecl decl = property.propertyDecl;

        // Builds a single-variable declaration with no initializer, Optional.empty(). For example,
        // a property Integer count { get; set; } becomes the field Integer count with the
        // property's modifiers, which is then handed to the VariableDecls overload above.
        return AstNodeFactory.create(
                definingNode,
                VariableDecls._VariableDecls(
                        decl.modifiers,
                        decl.type,
                        ImmutableList.of(VariableDecl._VariableDecl(decl.name, Optional.empty()))
                )
        );
    }

    /**
     * Collections2.filter returns a live view rather than a copy, so later changes to the source
     * show through and null elements are skipped on iteration. A null collection yields the
     * immutable empty list.
     */
    public static <T> Collection<T> filterNotNull(Collection<T> collection) {
        return collection == null ? Collections.emptyList() : Collections2.filter(collection, Predicates.notNull());
    }

    /**
     * Annotations take no defining node; the parser modifier goes straight to the Annotation
     * constructor.
     */
    public static Annotation create(Modifier.Annotation x) {
        return new Annotation(x);
    }

    /**
     * Maps each Expr through create(AstNode, Expr) in order, so a null element becomes
     * Expression.INVALID rather than being dropped, and the result keeps the input's size. The
     * result is collected with MoreIterables.toUnmodifiableList, which is given the input size. A
     * null list throws NullPointerException.
     */
    public static List<Expression> createExpressions(AstNode definingNode, List<Expr> exprs) {
        return exprs.stream()
                .map(expr -> create(definingNode, expr))
                .collect(MoreIterables.toUnmodifiableList(exprs.size()));
    }

    /**
     * Same contract as createExpressions: order and count are kept, and a null element becomes
     * Statement.INVALID.
     */
    public static List<Statement> createStatements(AstNode definingNode, List<Stmnt> stmnts) {
        return stmnts.stream()
                .map(stmnt -> create(definingNode, stmnt))
                .collect(MoreIterables.toUnmodifiableList(stmnts.size()));
    }

    /**
     * Builds the target of a write. Only array accesses, variables and nested expressions get
     * store nodes. Every other variant, such as a method call on the left of =, falls to _default
     * and becomes an IllegalStoreExpression. A null expression still gives Expression.INVALID.
     */
    public static Expression createStore(AstNode definingNode, Expr expr) {
        if (expr == null) {
            return Expression.INVALID;
        }

        return expr.match(new Expr.MatchBlockWithDefault<Expression>() {
            @Override
            public Expression _case(Expr.ArrayExpr x) {
                return new ArrayStoreExpression(definingNode, x);
            }

            @Override
            public Expression _case(Expr.VariableExpr x) {
                return VariableExpression.createStore(definingNode, x);
            }

            @Override
            public Expression _case(Expr.NestedExpr x) {
                // A nested expression gets its own store node instead of being unwrapped here, so
                // NestedStoreExpression decides how the inner target is stored.
                return new NestedStoreExpression(definingNode, x);
            }

            // _default receives the original Expr, so the IllegalStoreExpression keeps the
            // rejected node together with its definingNode.
            @Override
            protected Expression _default(Expr x) {
                return new IllegalStoreExpression(definingNode, x);
            }
        });

    }
}
