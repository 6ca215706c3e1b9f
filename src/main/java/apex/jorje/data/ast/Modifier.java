/*
 * Represents modifier keywords and annotations as a closed family of nested subclasses, and each
 * one keeps the source Location where it appeared. Callers build instances through the static _Xxx
 * factories, which return the base type. They later dispatch on the concrete kind in one of two
 * ways: match returns a value from a MatchBlock, and _switch calls a void SwitchBlock. Every
 * subclass overrides both methods to call the _case overload for its own type. Adding a kind
 * therefore means adding a method to both interfaces and writing both overrides.
 */
package apex.jorje.data.ast;

import apex.jorje.data.Location;

import java.util.List;

/**
 * A modifier keyword or an annotation.
 */
public abstract class Modifier {
    /**
     * The constructor is private so only the nested classes can subclass, which lets the fifteen
     * _case methods in each interface cover every possible kind.
     */
    private Modifier() {
    }

    /**
     * The factories return Modifier rather than the subclass, so without a cast, fields such as
     * loc or parameters are reached only through match or _switch.
     */
    public static Modifier _Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
        return new Annotation(loc, name, parameters);
    }

    /**
     * Each keyword factory from here on only wraps the location. The kind is carried by which
     * class is created, not by any field.
     */
    public static Modifier _TestMethodModifier(Location loc) {
        return new TestMethodModifier(loc);
    }

    public static Modifier _GlobalModifier(Location loc) {
        return new GlobalModifier(loc);
    }

    public static Modifier _WebServiceModifier(Location loc) {
        return new WebServiceModifier(loc);
    }

    public static Modifier _PublicModifier(Location loc) {
        return new PublicModifier(loc);
    }

    public static Modifier _PrivateModifier(Location loc) {
        return new PrivateModifier(loc);
    }

    public static Modifier _ProtectedModifier(Location loc) {
        return new ProtectedModifier(loc);
    }

    public static Modifier _WithSharingModifier(Location loc) {
        return new WithSharingModifier(loc);
    }

    public static Modifier _WithoutSharingModifier(Location loc) {
        return new WithoutSharingModifier(loc);
    }

    public static Modifier _StaticModifier(Location loc) {
        return new StaticModifier(loc);
    }

    public static Modifier _TransientModifier(Location loc) {
        return new TransientModifier(loc);
    }

    public static Modifier _AbstractModifier(Location loc) {
        return new AbstractModifier(loc);
    }

    public static Modifier _FinalModifier(Location loc) {
        return new FinalModifier(loc);
    }

    public static Modifier _OverrideModifier(Location loc) {
        return new OverrideModifier(loc);
    }

    public static Modifier _VirtualModifier(Location loc) {
        return new VirtualModifier(loc);
    }

    /**
     * Returns whatever the MatchBlock's _case for this instance's own class returns. A visitor
     * that needs no result can use _switch instead.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Void counterpart of match: it calls the SwitchBlock case for this instance's class and
     * returns nothing.
     */
    public abstract void _switch(SwitchBlock switchBlock);

    /**
     * There is one method per subclass, and an implementation must handle all fifteen. Modifier
     * offers no default adapter like Stmnt's MatchBlockWithDefault.
     */
    public interface MatchBlock<R> {
        R _case(Annotation x);
        R _case(TestMethodModifier x);
        R _case(GlobalModifier x);
        R _case(WebServiceModifier x);
        R _case(PublicModifier x);
        R _case(PrivateModifier x);
        R _case(ProtectedModifier x);
        R _case(WithSharingModifier x);
        R _case(WithoutSharingModifier x);
        R _case(StaticModifier x);
        R _case(TransientModifier x);
        R _case(AbstractModifier x);
        R _case(FinalModifier x);
        R _case(OverrideModifier x);
        R _case(VirtualModifier x);
    }

    /**
     * Has the same fifteen cases as MatchBlock but returns void, for visitors that act by side
     * effect.
     */
    public interface SwitchBlock {
        void _case(Annotation x);
        void _case(TestMethodModifier x);
        void _case(GlobalModifier x);
        void _case(WebServiceModifier x);
        void _case(PublicModifier x);
        void _case(PrivateModifier x);
        void _case(ProtectedModifier x);
        void _case(WithSharingModifier x);
        void _case(WithoutSharingModifier x);
        void _case(StaticModifier x);
        void _case(TransientModifier x);
        void _case(AbstractModifier x);
        void _case(FinalModifier x);
        void _case(OverrideModifier x);
        void _case(VirtualModifier x);
    }

    /**
     * @name(parameters)
     */
    public static final class Annotation extends Modifier {
        /**
         * Position of the whole annotation. The name keeps its own separate Location as an
         * Identifier.
         */
        public final Location loc;
        public final Identifier name;
        /**
         * The parameter list is stored as passed, not copied, so later changes to the caller's
         * list show through here.
         */
        public final List<AnnotationParameter> parameters;

        public Annotation(Location loc, Identifier name, List<AnnotationParameter> parameters) {
            this.loc = loc;
            this.name = name;
            this.parameters = parameters;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            // Dispatches to the void visitor. No result comes back, so any outcome must be kept by
            // the SwitchBlock itself.
            switchBlock._case(this);
        }

        @Override
        public String toString() {
            return "@" + name.value;
        }
    }

    /**
     * The keyword modifiers from here on carry nothing but their location. equals is not
     * overridden, so two instances of the same class compare by identity.
     */
    public static final class TestMethodModifier extends Modifier {
        public final Location loc;

        public TestMethodModifier(Location loc) {
            this.loc = loc;
        }

        /**
         * Calls the TestMethodModifier overload. The static type of this picks the overload at
         * compile time, which is why every subclass repeats this body instead of inheriting it.
         */
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            switchBlock._case(this);
        }
    }

    public static final class GlobalModifier extends Modifier {
        public final Location loc;

        public GlobalModifier(Location loc) {
            this.loc = loc;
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

    public static final class WebServiceModifier extends Modifier {
        public final Location loc;

        public WebServiceModifier(Location loc) {
            this.loc = loc;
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

    public static final class PublicModifier extends Modifier {
        public final Location loc;

        public PublicModifier(Location loc) {
            this.loc = loc;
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

    public static final class PrivateModifier extends Modifier {
        public final Location loc;

        public PrivateModifier(Location loc) {
            this.loc = loc;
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

    public static final class ProtectedModifier extends Modifier {
        public final Location loc;

        public ProtectedModifier(Location loc) {
            this.loc = loc;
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
     * WithSharingModifier and WithoutSharingModifier are separate classes, not one class with a
     * flag, so a visitor handles them in separate _case methods.
     */
    public static final class WithSharingModifier extends Modifier {
        public final Location loc;

        public WithSharingModifier(Location loc) {
            this.loc = loc;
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

    public static final class WithoutSharingModifier extends Modifier {
        public final Location loc;

        public WithoutSharingModifier(Location loc) {
            this.loc = loc;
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

    public static final class StaticModifier extends Modifier {
        public final Location loc;

        public StaticModifier(Location loc) {
            this.loc = loc;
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

    public static final class TransientModifier extends Modifier {
        public final Location loc;

        public TransientModifier(Location loc) {
            this.loc = loc;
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

    public static final class AbstractModifier extends Modifier {
        public final Location loc;

        public AbstractModifier(Location loc) {
            this.loc = loc;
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

    public static final class FinalModifier extends Modifier {
        public final Location loc;

        public FinalModifier(Location loc) {
            this.loc = loc;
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

    public static final class OverrideModifier extends Modifier {
        public final Location loc;

        public OverrideModifier(Location loc) {
            this.loc = loc;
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
     * Last of the fifteen kinds. Dispatch depends on the runtime class, not on the order of
     * declarations or interface methods.
     */
    public static final class VirtualModifier extends Modifier {
        public final Location loc;

        public VirtualModifier(Location loc) {
            this.loc = loc;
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
}
