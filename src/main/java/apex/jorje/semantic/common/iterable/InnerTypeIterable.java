package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Yields the type of a compilation output and of every output nested inside it, using the same
 * depth-first walk over a deque as InnerOutputIterable. The deque is a field of the iterable, so
 * every iterator shares a single traversal and a second iterator sees only what the first left.
 */
public class InnerTypeIterable implements Iterable<TypeInfo> {

    private final Deque<CompilationOutput> toVisit = Queues.newArrayDeque();

    @VisibleForTesting
    InnerTypeIterable(CompilationOutput output) {
        // A null output leaves the deque empty, so iteration yields nothing.
        Optional.ofNullable(output).ifPresent(toVisit::push);
    }

    /** Returns a new {@link InnerTypeIterable} starting at the provided code {@code unit}. */
    @SfdcCalled
    public static InnerTypeIterable create(CodeUnit unit) {
        return new InnerTypeIterable(unit.getOutput());
    }

    /** Returns a new {@link InnerTypeIterable} starting at the provided {@code output}. */
    @SfdcCalled
    public static InnerTypeIterable create(CompilationOutput output) {
        return new InnerTypeIterable(output);
    }

    @Override
    public Iterator<TypeInfo> iterator() {
        return new Iterator<TypeInfo>() {
            @Override
            public boolean hasNext() {
                return !toVisit.isEmpty();
            }

            @Override
            public TypeInfo next() {
                if (toVisit.isEmpty()) {
                    throw new NoSuchElementException();
                }

                CompilationOutput output = toVisit.remove();

                // Inner outputs are pushed onto the front, so they are visited before the
                // remaining siblings, in reverse of the map's value order.
                output.getInnerOutputs().values().stream().forEach(toVisit::push);

                // Only the type is returned; the output itself is dropped once its inner outputs
                // are queued.
                return output.getType();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException(
                        "Cannot remove items from " + ExtendedTypeIterable.class.getSimpleName());
            }
        };
    }
}
