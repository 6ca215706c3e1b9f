/*
 * Models the members of a body as a closed sum type of eight variants, each wrapping one parse
 * node: a statement, a static initializer statement, field declarations, a method, a property, or
 * an inner class, interface or enum. Callers compute a value with match or act through _switch;
 * each variant calls the case of the MatchBlock or SwitchBlock whose parameter is its own class.
 * SwitchBlockWithDefault sends every case not overridden to _default, so a visitor can handle just
 * the variants it cares about.
 */
package apex.jorje.data.ast;

/**
 * A member of a class, interface or trigger body, or a statement of an anonymous block.
 */
public abstract class BlockMember {
    /**
     * Private, so the only subclasses are the nested ones, which keeps the eight cases of each
     * block complete.
     */
    private BlockMember() {
    }

    /**
     * The factories are typed as BlockMember, so the variant is recovered through match or
     * _switch.
     */
    public static BlockMember _StmntBlockMember(Stmnt stmnt) {
        return new StmntBlockMember(stmnt);
    }

    /**
     * Same shape as _StmntBlockMember; the two differ only in variant, so they are told apart by
     * dispatch, not by content.
     */
    public static BlockMember _StaticStmntBlockMember(Stmnt stmnt) {
        return new StaticStmntBlockMember(stmnt);
    }

    /**
     * One FieldMember holds a whole VariableDecls, so a declaration of several fields in one
     * statement is a single member.
     */
    public static BlockMember _FieldMember(VariableDecls variableDecls) {
        return new FieldMember(variableDecls);
    }

    public static BlockMember _MethodMember(MethodDecl methodDecl) {
        return new MethodMember(methodDecl);
    }

    public static BlockMember _PropertyMember(PropertyDecl propertyDecl) {
        return new PropertyMember(propertyDecl);
    }

    public static BlockMember _InnerClassMember(ClassDecl body) {
        return new InnerClassMember(body);
    }

    public static BlockMember _InnerInterfaceMember(InterfaceDecl body) {
        return new InnerInterfaceMember(body);
    }

    public static BlockMember _InnerEnumMember(EnumDecl body) {
        return new InnerEnumMember(body);
    }

    /**
     * Each variant returns the result of its own MatchBlock case unchanged.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * The void form of match, for visitors that act rather than compute a value.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * Adding a variant means adding a case here, in SwitchBlock and in SwitchBlockWithDefault,
     * plus a factory, or existing matchers will not see it.
     */
    public interface MatchBlock<R> {
        R _case(StmntBlockMember x);
        R _case(StaticStmntBlockMember x);
        R _case(FieldMember x);
        R _case(MethodMember x);
        R _case(PropertyMember x);
        R _case(InnerClassMember x);
        R _case(InnerInterfaceMember x);
        R _case(InnerEnumMember x);
    }

    public interface SwitchBlock {
        void _case(StmntBlockMember x);
        void _case(StaticStmntBlockMember x);
        void _case(FieldMember x);
        void _case(MethodMember x);
        void _case(PropertyMember x);
        void _case(InnerClassMember x);
        void _case(InnerInterfaceMember x);
        void _case(InnerEnumMember x);
    }

    /**
     * Every case that is not overridden goes to _default.
     */
    public abstract static class SwitchBlockWithDefault implements SwitchBlock {
        @Override
        public void _case(StmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(StaticStmntBlockMember x) {
            _default(x);
        }

        @Override
        public void _case(FieldMember x) {
            _default(x);
        }

        @Override
        public void _case(MethodMember x) {
            _default(x);
        }

        @Override
        public void _case(PropertyMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerClassMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerInterfaceMember x) {
            _default(x);
        }

        @Override
        public void _case(InnerEnumMember x) {
            _default(x);
        }

        /**
         * _default gets the member typed as BlockMember; to learn its variant it has to dispatch
         * again.
         */
        protected abstract void _default(BlockMember x);
    }

    public static final class StmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        public StmntBlockMember(Stmnt stmnt) {
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            // Passing this selects the StmntBlockMember overload at compile time, so each subclass
            // keeps its own copy of both dispatch methods instead of inheriting them.
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * static { ... }
     */
    public static final class StaticStmntBlockMember extends BlockMember {
        public final Stmnt stmnt;

        public StaticStmntBlockMember(Stmnt stmnt) {
            this.stmnt = stmnt;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class FieldMember extends BlockMember {
        public final VariableDecls variableDecls;

        public FieldMember(VariableDecls variableDecls) {
            this.variableDecls = variableDecls;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class MethodMember extends BlockMember {
        public final MethodDecl methodDecl;

        public MethodMember(MethodDecl methodDecl) {
            this.methodDecl = methodDecl;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class PropertyMember extends BlockMember {
        public final PropertyDecl propertyDecl;

        public PropertyMember(PropertyDecl propertyDecl) {
            this.propertyDecl = propertyDecl;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    /**
     * Like the other two inner variants, it keeps the declaration in a field named body.
     */
    public static final class InnerClassMember extends BlockMember {
        public final ClassDecl body;

        public InnerClassMember(ClassDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class InnerInterfaceMember extends BlockMember {
        public final InterfaceDecl body;

        public InnerInterfaceMember(InterfaceDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class InnerEnumMember extends BlockMember {
        public final EnumDecl body;

        public InnerEnumMember(EnumDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        /**
         * As in every variant, this copy makes the InnerEnumMember overload the one that runs.
         */
        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }
}
