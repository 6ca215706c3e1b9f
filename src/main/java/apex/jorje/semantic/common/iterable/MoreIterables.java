/*
 * Collects streams into read-only lists and sets, filters and maps collections, tests predicates,
 * and joins or walks iterables. The collectors return the shared empty list or set when nothing
 * was collected and otherwise wrap the accumulated container as unmodifiable; the sized variants
 * preallocate that container.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/** Utility methods and collectors for collections and iterables. */
public final class MoreIterables {
    private MoreIterables() {}

    public static <T> Collector<T, ?, List<T>> toUnmodifiableList() {
        return Collectors.collectingAndThen(
                Collectors.toList(), MoreIterables::toUnmodifiableList);
    }

    /**
     * The combiner appends the right partial list to the left, keeping encounter order when a
     * parallel stream merges its parts.
     */
    public static <T> Collector<T, ArrayList<T>, List<T>> toUnmodifiableList(int initializeSize) {
        return Collector.of(
                () -> new ArrayList<>(initializeSize),
                ArrayList::add,
                (left, right) -> {
                    left.addAll(right);
                    return left;
                },
                list -> list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(list));
    }

    private static <T> List<T> toUnmodifiableList(List<T> list) {
        return list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(list);
    }

    public static <T> Collector<T, ?, Set<T>> toUnmodifiableSet() {
        return Collectors.collectingAndThen(Collectors.toSet(), MoreIterables::toUnmodifiableSet);
    }

    private static <T> Set<T> toUnmodifiableSet(Set<T> set) {
        return set.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    /**
     * A LinkedHashSet keeps the first occurrence of each element in encounter order, so a stream
     * a, b, a collects to [a, b].
     */
    public static <T> Collector<T, LinkedHashSet<T>, Set<T>> toUnmodifiableOrderedSet(
            int initializeSize) {
        return Collector.of(
                () -> new LinkedHashSet<>(initializeSize),
                LinkedHashSet::add,
                (left, right) -> {
                    left.addAll(right);
                    return left;
                },
                set -> set.isEmpty() ? Collections.emptySet() : Collections.unmodifiableSet(set));
    }

    public static <T, R> List<R> filterNullTransform(
            Collection<T> collection, Function<T, R> function) {
        // A null collection gives an empty list; null elements are dropped before the function
        // runs, while null results of the function are kept, and the list is presized to the input
        // size, an upper bound on the result.
        return Optional.ofNullable(collection)
                .map(
                        values ->
                                values.stream()
                                        .filter(Objects::nonNull)
                                        .map(function)
                                        .collect(toUnmodifiableList(collection.size())))
                .orElse(Collections.emptyList());
    }

    /**
     * Negates ensureAny, so an empty collection gives true here and false from ensureAny.
     */
    public static <T> boolean ensureNone(Collection<T> collection, Predicate<T> predicate) {
        return !ensureAny(collection, predicate);
    }

    public static <T> boolean ensureAny(Collection<T> collection, Predicate<T> predicate) {
        return collection.stream().anyMatch(predicate);
    }

    public static <T> boolean ensureAny(Iterable<T> iterable, Predicate<T> predicate) {
        // A sequential stream, so anyMatch stops at the first element that matches.
        return StreamSupport.stream(iterable.spliterator(), false).anyMatch(predicate);
    }

    @SafeVarargs
    public static <T> LinkedHashSet<T> linkedHashSet(T... elements) {
        // Duplicates keep only their first position: linkedHashSet(a, b, a) holds a then b.
        LinkedHashSet<T> set = new LinkedHashSet<>(elements.length);
        Collections.addAll(set, elements);
        return set;
    }

    public static Iterable<TypeInfo> parentTypes(TypeInfo type) {
        // With no super type only the immediate interfaces are returned; otherwise the super type
        // comes first, followed by the interfaces, through a lazy concatenated view.
        return type.parents().superType() == null
                ? type.parents().immediateInterfaces()
                : Iterables.concat(
                        Collections.singletonList(type.parents().superType()), type.parents().immediateInterfaces());
    }

    public static Iterable<TypeInfo> methodTypes(MethodInfo method) {
        // Builds the sequence from the return type and the parameter types with SinglePrependList,
        // the type MoreLists.concat uses to put one element in front of a list.
        return new SinglePrependList<>(method.getReturnType(), method.getParameterTypes());
    }

    public static String toString(
            Iterable<?> values, Collector<CharSequence, ?, String> joining) {
        return StreamSupport.stream(values.spliterator(), false).map(Object::toString).collect(joining);
    }

    public static String toString(
            Iterator<?> values, Collector<CharSequence, ?, String> joining) {
        // ORDERED keeps the iterator's order in the joined string.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(values, Spliterator.ORDERED), false)
                .map(Object::toString)
                .collect(joining);
    }

    public static String toString(
            Collection<?> values, Collector<CharSequence, ?, String> joining) {
        return values.stream().map(Object::toString).collect(joining);
    }

    public static <K, V> Map<K, V> toEmpty(Map<K, V> map) {
        // A non-empty map is returned as is, not copied, so later changes to it show through.
        return map == null || map.isEmpty() ? Collections.emptyMap() : map;
    }

    public static <T> T getFirst(Iterable<T> iterable) {
        // Lists take a direct index path that throws NoSuchElementException when empty; other
        // iterables go through Iterators.get, which throws IndexOutOfBoundsException when there is
        // no first element.
        if (iterable instanceof List) {
            List<T> list = (List<T>) iterable;
            if (list.isEmpty()) throw new NoSuchElementException();
            return list.get(0);
        }
        return Iterators.get(iterable.iterator(), 0);
    }
}
