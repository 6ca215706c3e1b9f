/*
 * Checks the assignability rules of the distance calculator. These decide which implicit
 * conversions are allowed between numbers, Id, String, Object, null, sObjects and lists, and which
 * common type two operands share. They also count how many widening steps each argument of an
 * overload needs, and rank two such step arrays against each other.
 */
package apex.jorje.semantic.symbol.resolver;

import static apex.jorje.semantic.symbol.type.InternalTypeInfos.NULL;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.DECIMAL;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.OBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.VOID;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.stubs.StubSymbolProvider;

import org.junit.jupiter.api.Test;

import java.util.List;

/**
 * Assignability: the implicit conversions of the language, which the emitted conversions of
 * {@code TypeConversion} then carry out.
 */
class DistanceTest {
    /**
     * This is an Account sObject type, taken from a symbol provider built from the one-line
     * description "Account: Name String". The lookup passes no context and the lowercase name
     * "account".
     */
    private static final TypeInfo ACCOUNT = new StubSymbolProvider("Account: Name String").getSObjectType(null, "account");

    /** "+" for each pair that can be assigned (from, to), "-" for each that cannot. */
    private static String assignable(TypeInfo... pairs) {
        StringBuilder result = new StringBuilder();
        // Arguments must come in (from, to) pairs, and each pair appends one character in order.
        // For example, (INTEGER, LONG, LONG, INTEGER) gives "+-".
        for (int i = 0; i < pairs.length; i += 2) {
            result.append(Distance.get().canAssign(OBJECT, pairs[i], pairs[i + 1]) ? '+' : '-');
        }
        return result.toString();
    }

    private static TypeInfo list(TypeInfo element) {
        return GenericTypeInfoFactory.createList(element);
    }

    @Test
    void numbersWidenButNeverNarrowExceptDecimalIntoDouble() {
        // The first line of pairs reads Integer→Long, Long→Double, Double→Decimal,
        // Integer→Decimal, Integer→Double, Long→Decimal and Decimal→Double, and all are allowed.
        // The second line lists narrowing and cross-kind pairs, and all are refused.
        assertEquals("+++++++", assignable(INTEGER, LONG, LONG, DOUBLE, DOUBLE, DECIMAL, INTEGER, DECIMAL, INTEGER, DOUBLE,
                LONG, DECIMAL, DECIMAL, DOUBLE));
        assertEquals("-----", assignable(LONG, INTEGER, DOUBLE, LONG, DECIMAL, INTEGER, INTEGER, STRING,
                BOOLEAN, INTEGER));
        // The common type of Integer and Long is Long in either operand order. String and Integer
        // have no common type, which gives null.
        assertSame(LONG, Distance.get().getCommonType(OBJECT, INTEGER, LONG));
        assertSame(LONG, Distance.get().getCommonType(OBJECT, LONG, INTEGER));
        assertNull(Distance.get().getCommonType(OBJECT, STRING, INTEGER));
    }

    @Test
    void idAndStringConvertBothWaysAndEverythingButVoidGoesIntoObject() {
        // Null goes into both a primitive and an sObject, and an sObject goes into Object. Void is
        // refused both as a source and as a target.
        assertEquals("++++++", assignable(ID, STRING, STRING, ID, STRING, OBJECT, ACCOUNT, OBJECT, NULL, INTEGER, NULL, ACCOUNT));
        assertEquals("----", assignable(ID, INTEGER, OBJECT, STRING, VOID, OBJECT, STRING, VOID));
    }

    @Test
    void listsAreCovariantInTheirElement() {
        // An Account list goes into an SObject list, an Object list or plain Object. Refused are
        // the reverse narrowings, lists of unrelated elements, and a list into its own element
        // type.
        assertEquals("++++", assignable(ACCOUNT, SOBJECT, list(ACCOUNT), list(SOBJECT), list(ACCOUNT), list(OBJECT),
                list(ACCOUNT), OBJECT));
        assertEquals("----", assignable(SOBJECT, ACCOUNT, list(SOBJECT), list(ACCOUNT), list(STRING), list(INTEGER),
                list(ACCOUNT), ACCOUNT));
    }

    @Test
    void overloadDistancesCountWideningStepsAndCompareArgumentByArgument() {
        Distance distance = Distance.get();
        // Each entry counts the widening steps for one argument: String to String is 0, Integer to
        // Long is 1, and Integer to Decimal is 3.
        assertArrayEquals(new int[] {0, 1, 3}, distance.getDistance(OBJECT, List.of(STRING, INTEGER, INTEGER),
                List.of(STRING, LONG, DECIMAL)));
        // If a single argument cannot be assigned, here Long into Integer, the whole result is
        // null instead of an array.
        assertNull(distance.getDistance(OBJECT, List.of(STRING, LONG), List.of(STRING, INTEGER)));
        // isCloser returns -1 when the first array is closer, so any array beats null and {0, 1}
        // beats {1, 1}.
        assertEquals(-1, distance.isCloser(new int[] {0, 1}, null));
        assertEquals(-1, distance.isCloser(new int[] {0, 1}, new int[] {1, 1}));
        assertEquals(1, distance.isCloser(new int[] {2, 1}, new int[] {1, 1}));
        // These outcomes match a comparison of step totals: {0, 3} totals 3 against 4 for {2, 2}
        // and gives -1, while {1, 2} and {2, 1} both total 3 and tie at 0.
        assertEquals(-1, distance.isCloser(new int[] {0, 3}, new int[] {2, 2}));
        assertEquals(0, distance.isCloser(new int[] {1, 2}, new int[] {2, 1}));
    }
}
