/*
 * Models every kind of expression in the parse tree as a closed family of 25 final variants nested
 * in Expr. Builders create most variants through the static _ factories, which return the base
 * type. Consumers get the concrete variant back through match, whose MatchBlock has one _case
 * overload per variant, and MatchBlockWithDefault gives a fallback to a consumer that handles only
 * a few. Each constructor stores its arguments in public final fields without validation, and
 * fields typed Expr make the tree recursive.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.soql.Query;
import apex.jorje.data.sosl.Search;

import java.util.List;
import java.util.Optional;

/**
 * An expression of the parse tree. Variants without a loc take their location from their parts (see
 * Locations.from).
 */
public abstract class Expr {
    /**
     * Private, so only the nested variants can extend Expr; with no outside subclass possible, a
     * MatchBlock that handles all 25 overloads covers every node match can receive.
     */
    private Expr() {
    }

    /**
     * The _ factories take the same arguments as the variant constructors, in the same order.
     * Twenty-three variants have one; JavaMethodCallExpr and JavaVariableExpr are built with their
     * public constructors.
     */
    public static Expr _AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
        return new AssignmentExpr(left, op, right);
    }

    public static Expr _TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
        return new TernaryExpr(condition, trueExpr, falseExpr);
    }

    public static Expr _PrefixExpr(Location loc, PrefixOp op, Expr expr) {
        return new PrefixExpr(loc, op, expr);
    }

    public static Expr _BinaryExpr(Expr left, BinaryOp op, Expr right) {
        return new BinaryExpr(left, op, right);
    }

    public static Expr _CastExpr(Location loc, TypeRef type, Expr expr) {
        return new CastExpr(loc, type, expr);
    }

    public static Expr _InstanceOf(Location loc, Expr expr, TypeRef type) {
        return new InstanceOf(loc, expr, type);
    }

    public static Expr _BooleanExpr(Expr left, BooleanOp op, Expr right) {
        return new BooleanExpr(left, op, right);
    }

    public static Expr _TriggerVariableExpr(Location loc, Identifier variable) {
        return new TriggerVariableExpr(loc, variable);
    }

    public static Expr _PackageVersionExpr(Location loc, String version) {
        return new PackageVersionExpr(loc, version);
    }

    public static Expr _PostfixExpr(Location loc, Expr expr, PostfixOp op) {
        return new PostfixExpr(loc, expr, op);
    }

    public static Expr _ArrayExpr(Location loc, Expr expr, Expr index) {
        return new ArrayExpr(loc, expr, index);
    }

    /**
     * An empty dottedExpr means the name chain starts the expression, with no expression in front
     * of it.
     */
    public static Expr _VariableExpr(Optional<Expr> dottedExpr, List<Identifier> names) {
        return new VariableExpr(dottedExpr, names);
    }

    public static Expr _MethodCallExpr(
            Optional<Expr> dottedExpr,
            List<Identifier> names,
            List<Expr> inputParameters) {
        return new MethodCallExpr(dottedExpr, names, inputParameters);
    }

    public static Expr _SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
        return new SuperMethodCallExpr(loc, inputParameters);
    }

    public static Expr _SuperVariableExpr(Location loc) {
        return new SuperVariableExpr(loc);
    }

    public static Expr _ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
        return new ThisMethodCallExpr(loc, inputParameters);
    }

    public static Expr _ThisVariableExpr(Location loc) {
        return new ThisVariableExpr(loc);
    }

    public static Expr _ClassRefExpr(Location loc, TypeRef type) {
        return new ClassRefExpr(loc, type);
    }

    /**
     * literal is typed Object, so readers must cast it by type; nothing here checks that the two
     * agree.
     */
    public static Expr _LiteralExpr(Location loc, LiteralType type, Object literal) {
        return new LiteralExpr(loc, type, literal);
    }

    public static Expr _NewExpr(Location loc, NewObject creator) {
        return new NewExpr(loc, creator);
    }

    public static Expr _NestedExpr(Expr expr) {
        return new NestedExpr(expr);
    }

    /**
     * The raw text and the parsed Query are both kept, so the query's source text stays available
     * next to its tree.
     */
    public static Expr _SoqlExpr(Location loc, String rawQuery, Query query) {
        return new SoqlExpr(loc, rawQuery, query);
    }

    public static Expr _SoslExpr(Location loc, String rawQuery, Search search) {
        return new SoslExpr(loc, rawQuery, search);
    }

    /**
     * Each variant overrides this as matchBlock._case(this); the overload is fixed at compile time
     * from the variant's own static type, so one call reaches the handler for exactly that
     * variant.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * One overload per variant, 25 in all. A new variant needs an overload here, which breaks
     * every direct implementer until it adds a handler; MatchBlockWithDefault subclasses keep
     * compiling once that class gains the matching override.
     */
    public interface MatchBlock<R> {
        R _case(AssignmentExpr x);
        R _case(TernaryExpr x);
        R _case(PrefixExpr x);
        R _case(BinaryExpr x);
        R _case(CastExpr x);
        R _case(InstanceOf x);
        R _case(BooleanExpr x);
        R _case(TriggerVariableExpr x);
        R _case(PackageVersionExpr x);
        R _case(PostfixExpr x);
        R _case(ArrayExpr x);
        R _case(VariableExpr x);
        R _case(MethodCallExpr x);
        R _case(JavaMethodCallExpr x);
        R _case(JavaVariableExpr x);
        R _case(SuperMethodCallExpr x);
        R _case(SuperVariableExpr x);
        R _case(ThisMethodCallExpr x);
        R _case(ThisVariableExpr x);
        R _case(ClassRefExpr x);
        R _case(LiteralExpr x);
        R _case(NewExpr x);
        R _case(NestedExpr x);
        R _case(SoqlExpr x);
        R _case(SoslExpr x);
    }

    /**
     * Every case that is not overridden goes to _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(AssignmentExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TernaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PrefixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(BinaryExpr x) {
            return _default(x);
        }

        @Override
        public R _case(CastExpr x) {
            return _default(x);
        }

        @Override
        public R _case(InstanceOf x) {
            return _default(x);
        }

        @Override
        public R _case(BooleanExpr x) {
            return _default(x);
        }

        @Override
        public R _case(TriggerVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PackageVersionExpr x) {
            return _default(x);
        }

        @Override
        public R _case(PostfixExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ArrayExpr x) {
            return _default(x);
        }

        @Override
        public R _case(VariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(MethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(JavaVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SuperVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisMethodCallExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ThisVariableExpr x) {
            return _default(x);
        }

        @Override
        public R _case(ClassRefExpr x) {
            return _default(x);
        }

        @Override
        public R _case(LiteralExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NewExpr x) {
            return _default(x);
        }

        @Override
        public R _case(NestedExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoqlExpr x) {
            return _default(x);
        }

        @Override
        public R _case(SoslExpr x) {
            return _default(x);
        }

        /**
         * Receives the node typed only as Expr. For example, a subclass that overrides just
         * _case(LiteralExpr) gets _default for the other 24 variants. Calling x.match(this) here
         * would come back to _default for the same node and recurse without end.
         */
        protected abstract R _default(Expr x);
    }

    /**
     * Holds no loc of its own; left is the target of the assignment, right the assigned value, and
     * op the assignment operator used.
     */
    public static final class AssignmentExpr extends Expr {
        public final Expr left;
        public final AssignmentOp op;
        public final Expr right;

        public AssignmentExpr(Expr left, AssignmentOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * The expression condition ? trueExpr : falseExpr, with no location field of its own.
     */
    public static final class TernaryExpr extends Expr {
        public final Expr condition;
        public final Expr trueExpr;
        public final Expr falseExpr;

        public TernaryExpr(Expr condition, Expr trueExpr, Expr falseExpr) {
            this.condition = condition;
            this.trueExpr = trueExpr;
            this.falseExpr = falseExpr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * loc is the operator's location.
     */
    public static final class PrefixExpr extends Expr {
        public final Location loc;
        public final PrefixOp op;
        public final Expr expr;

        public PrefixExpr(Location loc, PrefixOp op, Expr expr) {
            this.loc = loc;
            this.op = op;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Arithmetic, shift and bitwise operators.
     */
    public static final class BinaryExpr extends Expr {
        /**
         * Like AssignmentExpr and BooleanExpr, it has no loc field, only the two operands and the
         * operator.
         */
        public final Expr left;
        public final BinaryOp op;
        public final Expr right;

        public BinaryExpr(Expr left, BinaryOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class CastExpr extends Expr {
        public final Location loc;
        /**
         * type is the target type and expr the value being cast, in the order they are written in
         * (type) expr.
         */
        public final TypeRef type;
        public final Expr expr;

        public CastExpr(Location loc, TypeRef type, Expr expr) {
            this.loc = loc;
            this.type = type;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InstanceOf extends Expr {
        public final Location loc;
        /**
         * Fields follow the written form expr instanceof type, the reverse of CastExpr's order;
         * because the two fields have different types, swapping arguments to either constructor
         * fails to compile.
         */
        public final Expr expr;
        public final TypeRef type;

        public InstanceOf(Location loc, Expr expr, TypeRef type) {
            this.loc = loc;
            this.expr = expr;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Comparisons and the logical AND and OR.
     */
    public static final class BooleanExpr extends Expr {
        public final Expr left;
        /**
         * BooleanOp.isComparison separates comparisons from AND and OR, and BooleanOp.negate
         * throws UnsupportedOperationException for AND and OR, so code that negates this op must
         * check isComparison first. For example, a < b negates to a >= b, while a && b has no
         * single negated operator.
         */
        public final BooleanOp op;
        public final Expr right;

        public BooleanExpr(Expr left, BooleanOp op, Expr right) {
            this.left = left;
            this.op = op;
            this.right = right;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Trigger.variable, e.g. Trigger.new.
     */
    public static final class TriggerVariableExpr extends Expr {
        public final Location loc;
        /**
         * Only the identifier after the dot is stored; the Trigger prefix is implied by the node
         * type.
         */
        public final Identifier variable;

        public TriggerVariableExpr(Location loc, Identifier variable) {
            this.loc = loc;
            this.variable = variable;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Package.Version.version, e.g. Package.Version.Request.
     */
    public static final class PackageVersionExpr extends Expr {
        public final Location loc;
        /**
         * version is a plain String, not an Identifier like the names in the other variants.
         */
        public final String version;

        public PackageVersionExpr(Location loc, String version) {
            this.loc = loc;
            this.version = version;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * loc is the operator's location.
     */
    public static final class PostfixExpr extends Expr {
        public final Location loc;
        public final Expr expr;
        /**
         * The fields follow the written order, the operand first and then the operator.
         */
        public final PostfixOp op;

        public PostfixExpr(Location loc, Expr expr, PostfixOp op) {
            this.loc = loc;
            this.expr = expr;
            this.op = op;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ArrayExpr extends Expr {
        public final Location loc;
        /**
         * Both parts are full expressions, as in expr[index], so either may itself be any Expr
         * variant.
         */
        public final Expr expr;
        public final Expr index;

        public ArrayExpr(Location loc, Expr expr, Expr index) {
            this.loc = loc;
            this.expr = expr;
            this.index = index;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * dottedExpr.names, where the last name is the variable and the others lead to it.
     */
    public static final class VariableExpr extends Expr {
        public final Optional<Expr> dottedExpr;
        /**
         * Each dot-separated name is its own Identifier. For example, with no dottedExpr and names
         * [a, b], the node reads a.b and b is the variable. The node has no loc field.
         */
        public final List<Identifier> names;

        public VariableExpr(Optional<Expr> dottedExpr, List<Identifier> names) {
            this.dottedExpr = dottedExpr;
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * dottedExpr.names(inputParameters), where the last name is the method.
     */
    public static final class MethodCallExpr extends Expr {
        /**
         * With no dottedExpr and names [a, b], the node reads a.b(...): b is the method called and
         * a leads to it. inputParameters holds the argument expressions, and the node has no loc
         * field.
         */
        public final Optional<Expr> dottedExpr;
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public MethodCallExpr(Optional<Expr> dottedExpr, List<Identifier> names, List<Expr> inputParameters) {
            this.dottedExpr = dottedExpr;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Unlike MethodCallExpr, it has no dottedExpr, so the whole call path is the names list, and
     * it carries its own loc.
     */
    public static final class JavaMethodCallExpr extends Expr {
        public final Location loc;
        public final List<Identifier> names;
        public final List<Expr> inputParameters;

        public JavaMethodCallExpr(Location loc, List<Identifier> names, List<Expr> inputParameters) {
            this.loc = loc;
            this.names = names;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Like JavaMethodCallExpr, it has no dottedExpr and keeps its own loc, with the whole path in
     * names.
     */
    public static final class JavaVariableExpr extends Expr {
        public final Location loc;
        public final List<Identifier> names;

        public JavaVariableExpr(Location loc, List<Identifier> names) {
            this.loc = loc;
            this.names = names;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Carries arguments but no method name, unlike MethodCallExpr.
     */
    public static final class SuperMethodCallExpr extends Expr {
        public final Location loc;
        public final List<Expr> inputParameters;

        public SuperMethodCallExpr(Location loc, List<Expr> inputParameters) {
            this.loc = loc;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Holds nothing but its location.
     */
    public static final class SuperVariableExpr extends Expr {
        public final Location loc;

        public SuperVariableExpr(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Like SuperMethodCallExpr, it has arguments but no method name.
     */
    public static final class ThisMethodCallExpr extends Expr {
        public final Location loc;
        public final List<Expr> inputParameters;

        public ThisMethodCallExpr(Location loc, List<Expr> inputParameters) {
            this.loc = loc;
            this.inputParameters = inputParameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * Holds nothing but its location.
     */
    public static final class ThisVariableExpr extends Expr {
        public final Location loc;

        public ThisVariableExpr(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ClassRefExpr extends Expr {
        public final Location loc;
        /**
         * The referenced type is a TypeRef, not an expression, so walking child Expr fields does
         * not reach it.
         */
        public final TypeRef type;

        public ClassRefExpr(Location loc, TypeRef type) {
            this.loc = loc;
            this.type = type;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * literal is a String, Integer, Long, Double or BigDecimal as type says; null for TRUE, FALSE and
     * NULL.
     */
    public static final class LiteralExpr extends Expr {
        public final Location loc;
        public final LiteralType type;
        public final Object literal;

        public LiteralExpr(Location loc, LiteralType type, Object literal) {
            this.loc = loc;
            this.type = type;
            this.literal = literal;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class NewExpr extends Expr {
        public final Location loc;
        /**
         * creator describes what is constructed, and loc is the node's own location.
         */
        public final NewObject creator;

        public NewExpr(Location loc, NewObject creator) {
            this.loc = loc;
            this.creator = creator;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * An expression in parentheses.
     */
    public static final class NestedExpr extends Expr {
        /**
         * Keeping the parentheses as a node of their own lets the tree show where they were
         * written; the node has no loc and takes its location from the inner expression.
         */
        public final Expr expr;

        public NestedExpr(Expr expr) {
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * rawQuery is the text between the brackets.
     */
    public static final class SoqlExpr extends Expr {
        public final Location loc;
        public final String rawQuery;
        public final Query query;

        public SoqlExpr(Location loc, String rawQuery, Query query) {
            this.loc = loc;
            this.rawQuery = rawQuery;
            this.query = query;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * rawQuery is the text between the brackets.
     */
    public static final class SoslExpr extends Expr {
        public final Location loc;
        public final String rawQuery;
        /**
         * As with SoqlExpr, the source text in rawQuery and the parsed Search are both kept, so
         * consumers can use either.
         */
        public final Search search;

        public SoslExpr(Location loc, String rawQuery, Search search) {
            this.loc = loc;
            this.rawQuery = rawQuery;
            this.search = search;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
