/*
 * Works out where a parse tree node sits in the source. Most nodes return the loc the parser
 * stored on them. Composite ones (class type references, variable declaration statements, operator
 * expressions, names and calls) are built by joining the location of their first part to that of
 * their last through from(Location, Location), which copes with generated parts located at NONE.
 * Each overload dispatches on the node's variant through an anonymous MatchBlock, so a new variant
 * of TypeRef, CompilationUnit, Stmnt or Expr has to be handled here.
 */
package apex.jorje.data;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.Stmnt;
import apex.jorje.data.ast.TriggerUsage;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Optional;

/**
 * The special locations, and the location of a node: its own loc, or for nodes without one the span
 * from their first part to their last.
 */
public final class Locations {
    /**
     * The location of generated nodes, which have no place in the source. It is not real, and it
     * comes before every real location.
     */
    public static final Location NONE = new Location(0, 0, -1, -1);
    /**
     * Where an anonymous block starts: the beginning of its source.
     */
    public static final Location ANONYMOUS_BLOCK = new Location(1, 1, 0, 0);

    /**
     * Holds only static members, so no instance is ever made.
     */
    private Locations() {
    }

    /**
     * True for a location in the source; false for null and NONE.
     */
    public static boolean isReal(Location loc) {
        return loc != null && loc.line > 0;
    }

    /**
     * True when left starts at or before right.
     */
    public static boolean lessThanOrEqual(Location left, Location right) {
        // Compares start indexes alone; lines, columns and end indexes play no part. NONE has
        // startIndex -1, so it is less than or equal to every real location. Neither argument may
        // be null, since reading the field would throw NullPointerException.
        return left.startIndex <= right.startIndex;
    }

    /**
     * The span from the start of start to the end of end. When only one of them is real, that one;
     * when neither is, NONE.
     */
    public static Location from(Location start, Location end) {
        // A start that is not real is dropped, not merged: from(NONE, end) returns end itself, so
        // no span ever begins at index -1.
        if (!isReal(start)) {
            return isReal(end) ? end : NONE;
        }
        // A generated end leaves the real start untouched, so the span ends where start ends.
        if (!isReal(end)) {
            return start;
        }
        // Line and column come from start and only endIndex from end; e.g. start (2, 5, 30, 34)
        // and end (3, 1, 40, 47) give (2, 5, 30, 47). The order is taken as given, so callers pass
        // the earlier part as start.
        return new Location(start.line, start.column, start.startIndex, end.endIndex);
    }

    public static Location from(TriggerUsage usage) {
        return usage.loc;
    }

    /**
     * A class type reference spans its dotted name and type arguments; an array one its held type.
     */
    public static Location from(TypeRef typeRef) {
        return typeRef.match(new TypeRef.MatchBlock<Location>() {
            @Override
            public Location _case(TypeRef.ClassTypeRef x) {
                // Starts at the first name segment and ends at the last type argument when there
                // are any, found recursively, so Map<String, List<Id>> ends where Id ends and the
                // closing angle brackets are outside the span; with no arguments it ends at the
                // last name segment. className must be non-empty, and a present argument list too,
                // or get(0) and getLast throw.
                return from(
                        x.className.get(0).loc,
                        x.typeArguments
                                .map(arguments -> from(Iterables.getLast(arguments)))
                                .orElse(Iterables.getLast(x.className).loc));
            }

            @Override
            public Location _case(TypeRef.ArrayTypeRef x) {
                // Takes the held type's span, so the brackets after it are not included, and
                // nested arrays recurse down to the class reference.
                return from(x.heldType);
            }
        });
    }

    /**
     * A type declaration is where its body is, a trigger where its name is, and an anonymous block
     * is at ANONYMOUS_BLOCK.
     */
    public static Location from(CompilationUnit unit) {
        return unit.match(new CompilationUnit.MatchBlock<Location>() {
            @Override
            public Location _case(CompilationUnit.TriggerDeclUnit x) {
                return x.name.loc;
            }

            @Override
            public Location _case(CompilationUnit.AnonymousBlockUnit x) {
                // ANONYMOUS_BLOCK is a zero-width span at index 0; its line is 1, so isReal
                // accepts it.
                return ANONYMOUS_BLOCK;
            }

            @Override
            public Location _case(CompilationUnit.EnumDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Location _case(CompilationUnit.ClassDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Location _case(CompilationUnit.InterfaceDeclUnit x) {
                return x.body.loc;
            }

            @Override
            public Location _case(CompilationUnit.InvalidDeclUnit x) {
                // An invalid declaration has no position, and isReal rejects the NONE returned
                // here.
                return NONE;
            }
        });
    }

    /**
     * A variable declaration statement spans from its type to its last declaration.
     */
    public static Location from(Stmnt stmnt) {
        // Only the variable declaration case is computed; every other statement returns the loc
        // stored on it.
        return stmnt.match(new Stmnt.MatchBlock<Location>() {
            @Override
            public Location _case(Stmnt.BlockStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.ExpressionStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.ReturnStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.ThrowStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.BreakStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.ContinueStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DmlInsertStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DmlUpdateStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DmlUpsertStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DmlDeleteStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DmlUndeleteStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DmlMergeStmnt x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.WhileLoop x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.DoLoop x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.IfElseBlock x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.RunAsBlock x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.TryCatchFinallyBlock x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.VariableDeclStmnt x) {
                // Ends at the last declarator: its initializer's span when it has one, else its
                // name. For Integer a, b = x + 1; the span runs from Integer to the 1, without the
                // semicolon. decls must be non-empty, since getLast throws on an empty list.
                return from(
                        from(x.variableDecls.type),
                        Iterables.getLast(x.variableDecls.decls).assignment
                                .map(Locations::from)
                                .orElse(Iterables.getLast(x.variableDecls.decls).name.loc));
            }

            @Override
            public Location _case(Stmnt.ForLoop x) {
                return x.loc;
            }

            @Override
            public Location _case(Stmnt.SwitchStatement x) {
                return x.loc;
            }
        });
    }

    /**
     * An operator expression spans its operands; a name or a call spans its dotted expression and
     * names; a nested expression is where its inner expression is.
     */
    public static Location from(Expr expr) {
        return expr.match(new Expr.MatchBlock<Location>() {
            @Override
            public Location _case(Expr.AssignmentExpr x) {
                return from(from(x.left), from(x.right));
            }

            @Override
            public Location _case(Expr.TernaryExpr x) {
                // Ends at falseExpr, the last operand in source order; the condition starts the
                // span.
                return from(from(x.condition), from(x.falseExpr));
            }

            @Override
            public Location _case(Expr.PrefixExpr x) {
                // The node's own loc is used as the start and the operand's span as the end.
                return from(x.loc, from(x.expr));
            }

            @Override
            public Location _case(Expr.BinaryExpr x) {
                return from(from(x.left), from(x.right));
            }

            @Override
            public Location _case(Expr.CastExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.InstanceOf x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.BooleanExpr x) {
                return from(from(x.left), from(x.right));
            }

            @Override
            public Location _case(Expr.TriggerVariableExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.PackageVersionExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.PostfixExpr x) {
                // The mirror of the prefix case: the operand starts the span and the node's own
                // loc ends it, so if that loc is NONE the result is just the operand's span.
                return from(from(x.expr), x.loc);
            }

            @Override
            public Location _case(Expr.ArrayExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.VariableExpr x) {
                return fromNames(x.dottedExpr, x.names);
            }

            @Override
            public Location _case(Expr.MethodCallExpr x) {
                return fromNames(x.dottedExpr, x.names);
            }

            @Override
            public Location _case(Expr.JavaMethodCallExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.JavaVariableExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.SuperMethodCallExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.SuperVariableExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.ThisMethodCallExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.ThisVariableExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.ClassRefExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.LiteralExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.NewExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.NestedExpr x) {
                // The parentheses get no span of their own, so (a + b) is located where a + b is.
                return from(x.expr);
            }

            @Override
            public Location _case(Expr.SoqlExpr x) {
                return x.loc;
            }

            @Override
            public Location _case(Expr.SoslExpr x) {
                return x.loc;
            }
        });
    }

    /**
     * Starts at the dotted expression's span when there is one, else at the first name, and ends
     * at the last name; with dotted expression a and names [b, c] the span runs from a to c, and a
     * call's arguments fall outside it. names must hold at least one identifier, or get(0) and
     * getLast throw.
     */
    private static Location fromNames(Optional<Expr> dottedExpr, List<Identifier> names) {
        return from(
                dottedExpr.map(Locations::from).orElse(names.get(0).loc),
                Iterables.getLast(names).loc);
    }
}
