/*
 * Models statements as a closed hierarchy of twenty nested subclasses, built through static _Xxx
 * factories that return the base type Stmnt. Consumers inspect a statement by calling match with a
 * MatchBlock. Each subclass's match calls the _case overload for its own class, so the handler is
 * picked without instanceof checks. MatchBlockWithDefault lets a consumer override only the cases
 * it needs and send the rest to one _default method. Nested statements such as loop bodies, block
 * contents and try parts are Stmnt fields, so a full walk calls match again on them.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;
import apex.jorje.data.soql.FieldIdentifier;

import java.util.List;
import java.util.Optional;

/**
 * A statement of the parse tree.
 */
public abstract class Stmnt {
    /**
     * The constructor is private to keep the hierarchy closed to the nested classes, so
     * MatchBlock's twenty cases cover every statement.
     */
    private Stmnt() {
    }

    /**
     * The factories return Stmnt rather than the subclass, so without a cast, fields such as loc
     * are reached only through match.
     */
    public static Stmnt _BlockStmnt(Location loc, List<Stmnt> stmnts) {
        return new BlockStmnt(loc, stmnts);
    }

    public static Stmnt _ExpressionStmnt(Location loc, Expr expr) {
        return new ExpressionStmnt(loc, expr);
    }

    /**
     * An empty expr means a return with no value.
     */
    public static Stmnt _ReturnStmnt(Location loc, Optional<Expr> expr) {
        return new ReturnStmnt(loc, expr);
    }

    /**
     * Unlike return, throw requires an expression, so expr is a plain Expr rather than an
     * Optional.
     */
    public static Stmnt _ThrowStmnt(Location loc, Expr expr) {
        return new ThrowStmnt(loc, expr);
    }

    /**
     * Break and continue store only their location, and no field links them to the statement they
     * leave.
     */
    public static Stmnt _BreakStmnt(Location loc) {
        return new BreakStmnt(loc);
    }

    public static Stmnt _ContinueStmnt(Location loc) {
        return new ContinueStmnt(loc);
    }

    /**
     * Insert, update, delete and undelete share one shape: a location and a single target
     * expression.
     */
    public static Stmnt _DmlInsertStmnt(Location loc, Expr expr) {
        return new DmlInsertStmnt(loc, expr);
    }

    public static Stmnt _DmlUpdateStmnt(Location loc, Expr expr) {
        return new DmlUpdateStmnt(loc, expr);
    }

    /**
     * Only upsert takes an extra optional field identifier beyond its target expression.
     */
    public static Stmnt _DmlUpsertStmnt(Location loc, Expr expr, Optional<FieldIdentifier> id) {
        return new DmlUpsertStmnt(loc, expr, id);
    }

    public static Stmnt _DmlDeleteStmnt(Location loc, Expr expr) {
        return new DmlDeleteStmnt(loc, expr);
    }

    public static Stmnt _DmlUndeleteStmnt(Location loc, Expr expr) {
        return new DmlUndeleteStmnt(loc, expr);
    }

    /**
     * Merge is the one DML form with two expressions, which are passed through in the given order
     * as expr1 and expr2.
     */
    public static Stmnt _DmlMergeStmnt(Location loc, Expr expr1, Expr expr2) {
        return new DmlMergeStmnt(loc, expr1, expr2);
    }

    /**
     * The body is Optional here, but in _DoLoop the stmnt is a plain, required Stmnt.
     */
    public static Stmnt _WhileLoop(Location loc, Expr condition, Optional<Stmnt> stmnt) {
        return new WhileLoop(loc, condition, stmnt);
    }

    /**
     * The arguments are ordered body then condition, matching the do ... while layout, unlike
     * _WhileLoop.
     */
    public static Stmnt _DoLoop(Location loc, Stmnt stmnt, Expr condition) {
        return new DoLoop(loc, stmnt, condition);
    }

    /**
     * ifBlocks is stored as given, with no check on its size.
     */
    public static Stmnt _IfElseBlock(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
        return new IfElseBlock(loc, ifBlocks, elseBlock);
    }

    public static Stmnt _RunAsBlock(Location loc, List<Expr> inputParameters, Stmnt stmnt) {
        return new RunAsBlock(loc, inputParameters, stmnt);
    }

    /**
     * The catch list is not checked for size, and finally is Optional, so this factory does not
     * require either of them.
     */
    public static Stmnt _TryCatchFinallyBlock(
            Location loc,
            Stmnt tryBlock,
            List<CatchBlock> catchBlocks,
            Optional<FinallyBlock> finallyBlock) {
        return new TryCatchFinallyBlock(loc, tryBlock, catchBlocks, finallyBlock);
    }

    /**
     * This is the only factory without a Location parameter. VariableDeclStmnt has no loc field,
     * so any position must come from the wrapped VariableDecls.
     */
    public static Stmnt _VariableDeclStmnt(VariableDecls variableDecls) {
        return new VariableDeclStmnt(variableDecls);
    }

    /**
     * Takes the loop header and its optional body. The header's own parts are reached through
     * forControl, not through ForLoop fields.
     */
    public static Stmnt _ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
        return new ForLoop(loc, forControl, stmnt);
    }

    /**
     * Stores expr, the value switched on, and the cases without any checks.
     */
    public static Stmnt _SwitchStatement(Location loc, Expr expr, List<Case> cases) {
        return new SwitchStatement(loc, expr, cases);
    }

    /**
     * Returns the result of the MatchBlock case for this instance's class. Stmnt has no void
     * _switch, unlike Modifier.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Implementers must handle all twenty cases; to handle only some, extend MatchBlockWithDefault
     * instead.
     */
    public interface MatchBlock<R> {
        R _case(BlockStmnt x);
        R _case(ExpressionStmnt x);
        R _case(ReturnStmnt x);
        R _case(ThrowStmnt x);
        R _case(BreakStmnt x);
        R _case(ContinueStmnt x);
        R _case(DmlInsertStmnt x);
        R _case(DmlUpdateStmnt x);
        R _case(DmlUpsertStmnt x);
        R _case(DmlDeleteStmnt x);
        R _case(DmlUndeleteStmnt x);
        R _case(DmlMergeStmnt x);
        R _case(WhileLoop x);
        R _case(DoLoop x);
        R _case(IfElseBlock x);
        R _case(RunAsBlock x);
        R _case(TryCatchFinallyBlock x);
        R _case(VariableDeclStmnt x);
        R _case(ForLoop x);
        R _case(SwitchStatement x);
    }

    /**
     * Every case that is not overridden goes to _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        /**
         * Each override widens its argument to Stmnt and forwards it. A subclass that overrides
         * one specific _case bypasses _default for that kind only.
         */
        @Override
        public R _case(BlockStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ExpressionStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ReturnStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ThrowStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(BreakStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ContinueStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlInsertStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUpdateStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUpsertStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlDeleteStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlUndeleteStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(DmlMergeStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(WhileLoop x) {
            return _default(x);
        }

        @Override
        public R _case(DoLoop x) {
            return _default(x);
        }

        @Override
        public R _case(IfElseBlock x) {
            return _default(x);
        }

        @Override
        public R _case(RunAsBlock x) {
            return _default(x);
        }

        @Override
        public R _case(TryCatchFinallyBlock x) {
            return _default(x);
        }

        @Override
        public R _case(VariableDeclStmnt x) {
            return _default(x);
        }

        @Override
        public R _case(ForLoop x) {
            return _default(x);
        }

        @Override
        public R _case(SwitchStatement x) {
            // Last of the twenty forwards. A new Stmnt subclass needs a matching forward here, or
            // every concrete subclass of this adapter would have to implement the new case itself.
            return _default(x);
        }

        /**
         * Receives every kind that is not overridden, typed as Stmnt, so the implementation must
         * check the concrete class itself before using any fields. For example, a consumer that
         * overrides only _case(ReturnStmnt) gets a WhileLoop here.
         */
        protected abstract R _default(Stmnt x);
    }

    public static final class BlockStmnt extends Stmnt {
        public final Location loc;
        public final List<Stmnt> stmnts;

        /**
         * Like every constructor here, it assigns fields directly with no null checks. The list is
         * kept, not copied, so changes made to the caller's list show through.
         */
        public BlockStmnt(Location loc, List<Stmnt> stmnts) {
            this.loc = loc;
            this.stmnts = stmnts;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Every match body is identical in text but calls a different overload, chosen by the
            // static type of this in each subclass.
            return matchBlock._case(this);
        }
    }

    public static final class ExpressionStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public ExpressionStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ReturnStmnt extends Stmnt {
        public final Location loc;
        public final Optional<Expr> expr;

        public ReturnStmnt(Location loc, Optional<Expr> expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ThrowStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public ThrowStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class BreakStmnt extends Stmnt {
        public final Location loc;

        public BreakStmnt(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ContinueStmnt extends Stmnt {
        public final Location loc;

        public ContinueStmnt(Location loc) {
            this.loc = loc;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlInsertStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public DmlInsertStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUpdateStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public DmlUpdateStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * id is the external id field.
     */
    public static final class DmlUpsertStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;
        /**
         * Empty when the upsert names no field.
         */
        public final Optional<FieldIdentifier> id;

        public DmlUpsertStmnt(Location loc, Expr expr, Optional<FieldIdentifier> id) {
            this.loc = loc;
            this.expr = expr;
            this.id = id;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlDeleteStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public DmlDeleteStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlUndeleteStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr;

        public DmlUndeleteStmnt(Location loc, Expr expr) {
            this.loc = loc;
            this.expr = expr;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DmlMergeStmnt extends Stmnt {
        public final Location loc;
        public final Expr expr1;
        public final Expr expr2;

        public DmlMergeStmnt(Location loc, Expr expr1, Expr expr2) {
            this.loc = loc;
            this.expr1 = expr1;
            this.expr2 = expr2;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class WhileLoop extends Stmnt {
        public final Location loc;
        /**
         * Required: a while loop must have a condition even though its body may be absent.
         */
        public final Expr condition;
        /**
         * Empty when no body statement was built.
         */
        public final Optional<Stmnt> stmnt;

        public WhileLoop(Location loc, Expr condition, Optional<Stmnt> stmnt) {
            this.loc = loc;
            this.condition = condition;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class DoLoop extends Stmnt {
        public final Location loc;
        /**
         * Required, not Optional, in contrast to WhileLoop.stmnt and ForLoop.stmnt.
         */
        public final Stmnt stmnt;
        public final Expr condition;

        public DoLoop(Location loc, Stmnt stmnt, Expr condition) {
            this.loc = loc;
            this.stmnt = stmnt;
            this.condition = condition;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * if, then any else-ifs, in source order, and the final else.
     */
    public static final class IfElseBlock extends Stmnt {
        public final Location loc;
        public final List<IfBlock> ifBlocks;
        /**
         * An empty Optional means the chain ends without a plain else.
         */
        public final Optional<ElseBlock> elseBlock;

        public IfElseBlock(Location loc, List<IfBlock> ifBlocks, Optional<ElseBlock> elseBlock) {
            this.loc = loc;
            this.ifBlocks = ifBlocks;
            this.elseBlock = elseBlock;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class RunAsBlock extends Stmnt {
        public final Location loc;
        /**
         * Stored as passed; the list is not copied or checked for size.
         */
        public final List<Expr> inputParameters;
        public final Stmnt stmnt;

        public RunAsBlock(Location loc, List<Expr> inputParameters, Stmnt stmnt) {
            this.loc = loc;
            this.inputParameters = inputParameters;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class TryCatchFinallyBlock extends Stmnt {
        public final Location loc;
        public final Stmnt tryBlock;
        public final List<CatchBlock> catchBlocks;
        public final Optional<FinallyBlock> finallyBlock;

        public TryCatchFinallyBlock(
                Location loc,
                Stmnt tryBlock,
                List<CatchBlock> catchBlocks,
                Optional<FinallyBlock> finallyBlock) {
            this.loc = loc;
            this.tryBlock = tryBlock;
            this.catchBlocks = catchBlocks;
            this.finallyBlock = finallyBlock;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class VariableDeclStmnt extends Stmnt {
        /**
         * This is the only field: VariableDeclStmnt has no loc, unlike every other Stmnt subclass.
         */
        public final VariableDecls variableDecls;

        public VariableDeclStmnt(VariableDecls variableDecls) {
            this.variableDecls = variableDecls;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ForLoop extends Stmnt {
        public final Location loc;
        /**
         * Dispatch on this with ForControl.match to tell a C-style header from an enhanced one.
         */
        public final ForControl forControl;
        /**
         * Empty when the loop has no body statement, the same convention as WhileLoop.
         */
        public final Optional<Stmnt> stmnt;

        public ForLoop(Location loc, ForControl forControl, Optional<Stmnt> stmnt) {
            this.loc = loc;
            this.forControl = forControl;
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class SwitchStatement extends Stmnt {
        public final Location loc;
        public final Expr expr;
        /**
         * The case arms are stored as passed, with no check on count or duplicates.
         */
        public final List<Case> cases;

        public SwitchStatement(Location loc, Expr expr, List<Case> cases) {
            this.loc = loc;
            this.expr = expr;
            this.cases = cases;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
