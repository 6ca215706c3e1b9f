/*
 * Represents a written type as either a class name or an array of another TypeRef, so nested
 * arrays such as String[][] can form a chain of ArrayTypeRef ending in a ClassTypeRef. Callers use
 * match when they need a result and _switch when they only act; both dispatch to the overload for
 * the runtime variant. The _ClassTypeRef and _ArrayTypeRef factories return the abstract type
 * rather than the variant.
 */
package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * A reference to a type as written in the source.
 */
public abstract class TypeRef {
    /**
     * Private, so ClassTypeRef and ArrayTypeRef are the only variants.
     */
    private TypeRef() {
    }

    public static TypeRef _ClassTypeRef(
            Optional<JavaRef> javaRef,
            List<Identifier> className,
            Optional<List<TypeRef>> typeArguments) {
        return new ClassTypeRef(javaRef, className, typeArguments);
    }

    public static TypeRef _ArrayTypeRef(TypeRef heldType) {
        return new ArrayTypeRef(heldType);
    }

    public abstract <R> R match(MatchBlock<R> matchBlock);

    public abstract void _switch(SwitchBlock switchBlock);

    public interface MatchBlock<R> {
        R _case(ClassTypeRef x);
        R _case(ArrayTypeRef x);
    }

    public interface SwitchBlock {
        void _case(ClassTypeRef x);
        void _case(ArrayTypeRef x);
    }

    /**
     * A dotted class name with its optional type arguments; javaRef marks a java: reference.
     */
    public static final class ClassTypeRef extends TypeRef {
        public final Optional<JavaRef> javaRef;
        /**
         * The dotted name split into its parts, e.g. Outer.Inner held as two identifiers.
         */
        public final List<Identifier> className;
        /**
         * Each argument is itself a TypeRef, so arguments can nest: Map<String, List<Integer>>
         * holds two, the second a ClassTypeRef with one argument of its own.
         */
        public final Optional<List<TypeRef>> typeArguments;

        public ClassTypeRef(
                Optional<JavaRef> javaRef,
                List<Identifier> className,
                Optional<List<TypeRef>> typeArguments) {
            this.javaRef = javaRef;
            this.className = className;
            this.typeArguments = typeArguments;
        }

        @Override
        public <R> R match(MatchBlock<R> matchBlock) {
            return matchBlock._case(this);
        }

        @Override
        public void _switch(SwitchBlock switchBlock) {
            // Returning nothing, _switch spares callers that only act on a variant from producing
            // a dummy result.
            switchBlock._case(this);
        }
    }

    /**
     * heldType[]
     */
    public static final class ArrayTypeRef extends TypeRef {
        /**
         * The element type; an array of arrays holds another ArrayTypeRef here.
         */
        public final TypeRef heldType;

        public ArrayTypeRef(TypeRef heldType) {
            this.heldType = heldType;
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
