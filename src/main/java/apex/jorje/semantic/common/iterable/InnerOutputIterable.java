/*
 * Yields a compilation output and every output nested inside it, depth first. Each next takes the
 * head of a deque and pushes that output's inner outputs onto its front, so an output's children
 * come before its remaining siblings. The deque is a field of the iterable, so all iterators share
 * one traversal and an exhausted iterable stays empty.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.compiler.CodeUnit;
import apex.jorje.semantic.compiler.CompilationOutput;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Queues;

import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * Similar to {@link InnerTypeIterable} but returns the {@link CompilationOutput CompilationOutputs}
 * themselves rather than their types.
 */
public class InnerOutputIterable implements Iterable<CompilationOutput> {

    private final Deque<CompilationOutput> toVisit = Queues.newArrayDeque();

    @VisibleForTesting
    InnerOutputIterable(CompilationOutput output) {
        // A null output leaves the deque empty, so iteration yields nothing.
        Optional.ofNullable(output).ifPresent(toVisit::push);
    }

    /** Returns a new {@link InnerOutputIterable} starting at the provided code {@code unit}. */
    @SfdcCalled
    public static InnerOutputIterable create(CodeUnit unit) {
        // The unit must be non-null since getOutput is called on it; a null output it returns is
        // accepted.
        return new InnerOutputIterable(unit.getOutput());
    }

    /** Returns a new {@link InnerOutputIterable} starting at the provided {@code output}. */
    @SfdcCalled
    public static InnerOutputIterable create(CompilationOutput output) {
        return new InnerOutputIterable(output);
    }

    @Override
    public Iterator<CompilationOutput> iterator() {
        return new Iterator<CompilationOutput>() {
            @Override
            public boolean hasNext() {
                return !toVisit.isEmpty();
            }

            @Override
            public CompilationOutput next() {
                if (toVisit.isEmpty()) {
                    throw new NoSuchElementException();
                }

                CompilationOutput output = toVisit.remove();

                // Pushing onto the front reverses sibling order: inner outputs X then Y in the map
                // give Y and its descendants before X.
                output.getInnerOutputs().values().stream().forEach(toVisit::push);

                return output;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException(
                        "Cannot remove items from " + ExtendedTypeIterable.class.getSimpleName());
            }
        };
    }
}
