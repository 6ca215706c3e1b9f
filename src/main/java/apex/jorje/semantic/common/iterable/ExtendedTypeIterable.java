/*
 * Walks a type's ancestry breadth first: interfaces yield their extended interfaces and other
 * types their super type, and each reached type is queued once. The queue and visited set belong
 * to the iterable, not the iterator, so every iterator() call shares one traversal and a second
 * iterator resumes where the first stopped.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import com.google.common.collect.Queues;

import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

public class ExtendedTypeIterable implements Iterable<TypeInfo> {

    /**
     * Stops a type reached by two paths, such as a shared base interface, from being yielded
     * twice; the start type itself is never recorded here.
     */
    private final Set<TypeInfo> visited;
    private final Deque<TypeInfo> toVisit = Queues.newArrayDeque();

    public ExtendedTypeIterable(TypeInfo type) {
        this.visited = new HashSet<>();

        // A null type leaves the queue empty, so iteration yields nothing.
        Optional.ofNullable(type).ifPresent(toVisit::push);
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

                // Taken from the head while parents are appended at the tail, giving breadth-first
                // order: if C extends A and B, and both extend Base, the order is C, A, B, Base.
                TypeInfo current = toVisit.remove();

                Collection<TypeInfo> types;

                // Interfaces walk their extended interfaces, other types their super type.
                if (current.getUnitType() == UnitType.INTERFACE) {
                    types = current.parents().immediateInterfaces();
                } else if (current.parents().superType() != null) {
                    types = Collections.singletonList(current.parents().superType());
                } else {
                    types = Collections.emptyList();
                }

                for (TypeInfo type : types) {
                    if (!visited.contains(type)) {
                        toVisit.add(type);
                        visited.add(type);
                    }
                }

                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException(
                        "Cannot remove items from " + ExtendedTypeIterable.class.getSimpleName());
            }
        };
    }
}
