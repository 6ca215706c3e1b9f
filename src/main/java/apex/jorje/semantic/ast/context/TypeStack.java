/*
 * Tracks the types whose class files are being written, with the innermost type on top. Each type
 * has its own ASM ClassWriter and per-line code location sets. Building a TypeContext writes the
 * class header at once, and popping it ends the class with visitEnd, so push and pop must pair
 * with the start and end of each type. Each context keeps three line sets: lines seen as code,
 * lines to suppress, and lines added explicitly. Explicit additions lift suppression, and
 * getKnownCodeLocations reports seen lines minus suppressed ones.
 */
package apex.jorje.semantic.ast.context;

import apex.jorje.data.Location;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeEraser;

import com.google.common.collect.Queues;

import java.lang.reflect.Modifier;
import java.util.BitSet;
import java.util.Deque;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class TypeStack {
    private final Deque<TypeContext> stack;

    public TypeStack() {
        this.stack = Queues.newArrayDeque();
    }

    public void push(TypeContext clazz) {
        stack.push(clazz);
    }

    /**
     * The class is finished here, so all of its members must be emitted before the type is popped.
     */
    public void pop() {
        TypeContext clazz = stack.pop();
        clazz.classWriter.visitEnd();
    }

    public TypeContext peek() {
        return stack.peek();
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public static class TypeContext {
        private final TypeInfo type;
        private final Location loc;
        private final ClassWriter classWriter;

        // Lines explicitly added as code locations; these are never suppressed.
        private final BitSet additionalCodeLocations;

        // Lines to be left out of the known code locations.
        private final BitSet suppressedCodeLocations;

        // Lines seen as code locations; the suppressed lines are left out when read.
        private final BitSet knownCodeLocations;

        private TypeContext(Builder builder) {

            this.type = builder.type;
            this.loc = type.getModifiers().getLoc();
            this.classWriter = builder.classWriter;

            // Top-level types drop the private modifier
            int javaModifiers = type.getModifiers().getJavaModifiers() & (TypeInfoUtil.isTopLevel(type) ? ~Modifier.PRIVATE : Integer.MAX_VALUE)
                    | Opcodes.ACC_SUPER;

            // The header uses class version 1.1 and no generic signature, with the erased super
            // type and immediate interfaces as parents. ACC_SUPER is always set. Nested types are
            // masked with Integer.MAX_VALUE, which keeps every bit except the sign bit.
            classWriter.visit(
                    Opcodes.V1_1,
                    javaModifiers,
                    type.getBytecodeName(),
                    null /*signature*/,
                    TypeEraser.mapAndErase(type.parents().superType()),
                    TypeEraser.mapAndErase(type.parents().immediateInterfaces()));


            this.knownCodeLocations = new BitSet();
            this.additionalCodeLocations = new BitSet();
            this.suppressedCodeLocations = new BitSet();
        }

        public static Builder builder() {
            return new Builder();
        }

        public TypeInfo getType() {
            return type;
        }

        public CodeUnitDetails getCodeUnitDetails() {
            return type.getCodeUnitDetails();
        }

        public Location getLoc() {
            return loc;
        }

        public ClassWriter getClassWriter() {
            return classWriter;
        }

        /**
         * Returns whether the line had already been added explicitly. Adding a line also marks it
         * known and clears any suppression of it, so it shows in getKnownCodeLocations.
         */
        public boolean addAdditionalCodeLocation(int line) {
            suppressedCodeLocations.clear(line);
            knownCodeLocations.set(line);

            boolean previous = additionalCodeLocations.get(line);
            additionalCodeLocations.set(line);

            return previous;
        }

        /**
         * Does nothing for a line that was explicitly added, so this method cannot hide an
         * explicit line.
         */
        public void addSuppressedCodeLocation(int line) {
            if (additionalCodeLocations.get(line)) {
                return;
            }

            suppressedCodeLocations.set(line);
        }

        public void removeSuppressedCodeLocation(int line) {
            suppressedCodeLocations.clear(line);
        }

        public BitSet getAdditionalCodeLocations() {
            return additionalCodeLocations;
        }

        public BitSet getSuppressedCodeLocations() {
            return suppressedCodeLocations;
        }

        /**
         * Returns true only when the line was not known before, which lets callers act on the
         * first sighting of a line; suppression is not consulted.
         */
        public boolean setKnownCodeLocations(int line) {
            boolean oldValue = knownCodeLocations.get(line);

            knownCodeLocations.set(line);

            return !oldValue;
        }

        public BitSet getKnownCodeLocations() {
            // A copy, so the stored set stays as it is.
            BitSet known = (BitSet) knownCodeLocations.clone();
            known.andNot(suppressedCodeLocations);
            return known;
        }

        public static class Builder {
            private TypeInfo type;
            private ClassWriter classWriter;

            private Builder() {}

            /**
             * The type must be set before build, since the constructor reads its modifiers and
             * parents.
             */
            public TypeContext build() {
                // Without a supplied writer, a new one is made with COMPUTE_MAXS, so ASM works out
                // the maximum stack and local sizes.
                classWriter = classWriter == null ? new ClassWriter(ClassWriter.COMPUTE_MAXS) : classWriter;

                return new TypeContext(this);
            }

            public Builder setClassWriter(ClassWriter classWriter) {
                this.classWriter = classWriter;
                return this;
            }

            public Builder setType(TypeInfo type) {
                this.type = type;
                return this;
            }
        }
    }
}
