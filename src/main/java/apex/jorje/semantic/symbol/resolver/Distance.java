package apex.jorje.semantic.symbol.resolver;

import apex.jorje.semantic.common.iterable.ExtendedTypeIterable;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;

import java.util.List;

/**
 * How far a value of one type is from another it is assigned to: 0 for the same type, more for
 * each widening step (Integer, Long, Double, Decimal), from Decimal to Double, each step up the
 * type hierarchy, and for Id and String to each other; a list takes a list of a wider element
 * type; anything but void goes into Object, and null into any type. Overloads are picked by these distances.
 */
public final class Distance {
    private static final Distance INSTANCE = new Distance();
    /**
     * Marks a pair that cannot be assigned; every real distance is 0 or more, so callers test for
     * this value only.
     */
    private static final int NONE = -1;
    private static final List<BasicType> NUMBERS =
            List.of(BasicType.INTEGER, BasicType.LONG, BasicType.DOUBLE, BasicType.DECIMAL);

    private Distance() {}

    public static Distance get() {
        return INSTANCE;
    }

    public boolean canAssign(TypeInfo referencingType, TypeInfo from, TypeInfo to) {
        return distance(from, to) != NONE;
    }

    /**
     * The type both can be assigned to when one of them can be assigned to the other, else null.
     */
    public TypeInfo getCommonType(TypeInfo referencingType, TypeInfo left, TypeInfo right) {
        return canAssign(referencingType, left, right) ? right
                : canAssign(referencingType, right, left) ? left : null;
    }

    /**
     * The distance of each argument to its parameter, or null when one does not fit. The lists
     * must have the same size.
     */
    public int[] getDistance(TypeInfo referencingType, List<TypeInfo> argumentTypes, List<TypeInfo> parameterTypes) {
        int[] distances = new int[argumentTypes.size()];
        for (int i = 0; i < distances.length; i++) {
            distances[i] = distance(argumentTypes.get(i), parameterTypes.get(i));
            if (distances[i] == NONE) {
                return null;
            }
        }
        return distances;
    }

    /**
     * Negative when the candidate is closer than the best so far (always, when there is none),
     * positive when farther, 0 when neither wins. One is closer when it is no farther in any
     * argument and closer in one; otherwise the smaller total wins.
     */
    public int isCloser(int[] candidate, int[] best) {
        if (best == null) {
            return -1;
        }
        boolean closerSomewhere = false;
        boolean fartherSomewhere = false;
        int total = 0;
        for (int i = 0; i < candidate.length; i++) {
            closerSomewhere |= candidate[i] < best[i];
            fartherSomewhere |= candidate[i] > best[i];
            // The sum of differences breaks ties. For example, candidate {0, 2} against best {1,
            // 0} is closer in one argument and farther in another, and the total is +1, so the
            // candidate loses.
            total += candidate[i] - best[i];
        }
        // When it is closer in some argument and never farther, or the reverse, that decides the
        // result without the total.
        if (closerSomewhere != fartherSomewhere) {
            return closerSomewhere ? -1 : 1;
        }
        return Integer.signum(total);
    }

    private static int distance(TypeInfo from, TypeInfo to) {
        if (TypeInfoEquivalence.isEquivalent(from, to)) {
            return 0;
        }
        BasicType fromBasic = from.getBasicType();
        BasicType toBasic = to.getBasicType();
        if (fromBasic == BasicType.VOID || toBasic == BasicType.VOID) {
            return NONE;
        }
        // Null goes into any type but void, always at distance 1.
        if (fromBasic == BasicType.NULL) {
            return 1;
        }
        int fromNumber = NUMBERS.indexOf(fromBasic);
        int toNumber = NUMBERS.indexOf(toBasic);
        // Widening costs one per step in NUMBERS. For example, Integer (index 0) to Double (index
        // 2) is 2. Narrowing falls through to the later checks.
        if (fromNumber >= 0 && toNumber > fromNumber) {
            return toNumber - fromNumber;
        }
        // A Decimal, such as the literal 1.5, also goes into a Double.
        if (fromBasic == BasicType.DECIMAL && toBasic == BasicType.DOUBLE) {
            return 1;
        }
        if ((fromBasic == BasicType.ID && toBasic == BasicType.STRING)
                || (fromBasic == BasicType.STRING && toBasic == BasicType.ID)) {
            return 1;
        }
        // Lists compare by element type, so List<Integer> into List<Long> is 1, and an element
        // that does not fit makes the whole list not fit.
        if (CollectionTypeInfoUtil.isList(from) && CollectionTypeInfoUtil.isList(to)
                && from.getTypeArguments().size() == 1 && to.getTypeArguments().size() == 1) {
            return distance(CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getElementType(to));
        }
        // Counts the types walked in the extended chain before the match.
        int steps = 0;
        for (TypeInfo parent : new ExtendedTypeIterable(from)) {
            if (TypeInfoEquivalence.isEquivalent(parent, to)) {
                return steps;
            }
            steps++;
        }
        // An interface match costs the length of the whole chain, so any superclass on the chain
        // is closer.
        if (from.parents().areInterfacesResolved()
                && from.parents().allEquivalentInterfaces().contains(to.getEquivalenceWrapper())) {
            return steps;
        }
        if (fromBasic == BasicType.SOBJECT && TypeInfoEquivalence.isEquivalent(to, TypeInfos.SOBJECT)) {
            return steps;
        }
        // Object lies one step past the whole chain, so it is farther than any other match.
        return TypeInfoEquivalence.isEquivalent(to, TypeInfos.OBJECT) ? steps + 1 : NONE;
    }
}
