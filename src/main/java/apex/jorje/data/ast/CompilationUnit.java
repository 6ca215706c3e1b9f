/*
 * Represents the top-level result of parsing one source file as a closed set of six variants:
 * trigger, anonymous block, enum, class, interface and an invalid unit. Builders create them
 * through the static _ factories, which return the base type. Consumers recover the variant
 * through match, which calls the MatchBlock overload for the concrete class. The enum, class and
 * interface variants each wrap one declaration object, while the trigger and anonymous-block
 * variants hold their members directly.
 */
package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * The top-level unit of one source file.
 */
public abstract class CompilationUnit {
    /**
     * Private, so only the nested classes can extend CompilationUnit; that is what lets the six
     * _case methods cover every subclass match can ever be called on.
     */
    private CompilationUnit() {
    }

    public static CompilationUnit _TriggerDeclUnit(
            Identifier name,
            List<Identifier> target,
            Optional<TriggerBulk> bulk,
            List<TriggerUsage> usages,
            List<BlockMember> members) {
        return new TriggerDeclUnit(name, target, bulk, usages, members);
    }

    public static CompilationUnit _AnonymousBlockUnit(List<BlockMember> members) {
        return new AnonymousBlockUnit(members);
    }

    public static CompilationUnit _EnumDeclUnit(EnumDecl body) {
        return new EnumDeclUnit(body);
    }

    public static CompilationUnit _ClassDeclUnit(ClassDecl body) {
        return new ClassDeclUnit(body);
    }

    public static CompilationUnit _InterfaceDeclUnit(InterfaceDecl body) {
        return new InterfaceDeclUnit(body);
    }

    /**
     * Each call builds a fresh instance with no fields, so invalid units are recognised by their
     * type, never by identity.
     */
    public static CompilationUnit _InvalidDeclUnit() {
        return new InvalidDeclUnit();
    }

    /**
     * Each variant implements this as matchBlock._case(this); inside the variant, this has the
     * variant's static type, so Java picks the right overload at compile time without any
     * instanceof chain.
     */
    public abstract <R> R match(MatchBlock<R> matchBlock);

    /**
     * Adding a variant means adding an overload here, and every class that implements MatchBlock
     * directly then fails to compile until it handles the new case.
     */
    public interface MatchBlock<R> {
        R _case(TriggerDeclUnit x);
        R _case(AnonymousBlockUnit x);
        R _case(EnumDeclUnit x);
        R _case(ClassDeclUnit x);
        R _case(InterfaceDeclUnit x);
        R _case(InvalidDeclUnit x);
    }

    /**
     * Every case that is not overridden goes to _default.
     */
    public abstract static class MatchBlockWithDefault<R> implements MatchBlock<R> {
        @Override
        public R _case(TriggerDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(AnonymousBlockUnit x) {
            return _default(x);
        }

        @Override
        public R _case(EnumDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(ClassDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InterfaceDeclUnit x) {
            return _default(x);
        }

        @Override
        public R _case(InvalidDeclUnit x) {
            return _default(x);
        }

        /**
         * Receives the node typed only as CompilationUnit. For example, a subclass that overrides
         * just _case(ClassDeclUnit) gets _default for the other five variants. Calling
         * x.match(this) from here would come straight back to _default and recurse without end.
         */
        protected abstract R _default(CompilationUnit x);
    }

    /**
     * trigger name on target (usages) { members }
     */
    public static final class TriggerDeclUnit extends CompilationUnit {
        public final Identifier name;
        /**
         * target is a list of identifiers rather than a single one, and bulk is Optional, so a
         * trigger without it holds an empty Optional.
         */
        public final List<Identifier> target;
        public final Optional<TriggerBulk> bulk;
        public final List<TriggerUsage> usages;
        public final List<BlockMember> members;

        public TriggerDeclUnit(
                Identifier name,
                List<Identifier> target,
                Optional<TriggerBulk> bulk,
                List<TriggerUsage> usages,
                List<BlockMember> members) {
            this.name = name;
            this.target = target;
            this.bulk = bulk;
            this.usages = usages;
            this.members = members;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class AnonymousBlockUnit extends CompilationUnit {
        public final List<BlockMember> members;

        public AnonymousBlockUnit(List<BlockMember> members) {
            this.members = members;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class EnumDeclUnit extends CompilationUnit {
        public final EnumDecl body;

        public EnumDeclUnit(EnumDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class ClassDeclUnit extends CompilationUnit {
        public final ClassDecl body;

        public ClassDeclUnit(ClassDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    public static final class InterfaceDeclUnit extends CompilationUnit {
        public final InterfaceDecl body;

        public InterfaceDeclUnit(InterfaceDecl body) {
            this.body = body;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }

    /**
     * A unit that could not be parsed into any of the others.
     */
    public static final class InvalidDeclUnit extends CompilationUnit {
        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }
    }
}
