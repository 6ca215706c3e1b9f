/*
 * Checks operator enum behaviour: BooleanOp.negate maps each comparison to its opposite, including
 * the alternate and triple-equality spellings, and the predicates sort operators into comparisons,
 * equalities, and increment or decrement forms.
 */
package apex.jorje.data.ast;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OperatorsTest {
    @Test
    void negationSwapsEachComparisonWithItsOpposite() {
        assertEquals(BooleanOp.NOT_EQUAL, BooleanOp.DOUBLE_EQUAL.negate());
        // ALT_NOT_EQUAL negates to DOUBLE_EQUAL, and DOUBLE_EQUAL negates to NOT_EQUAL, so
        // negating ALT_NOT_EQUAL twice does not give it back.
        assertEquals(BooleanOp.DOUBLE_EQUAL, BooleanOp.ALT_NOT_EQUAL.negate());
        assertEquals(BooleanOp.TRIPLE_EQUAL, BooleanOp.NOT_TRIPLE_EQUAL.negate());
        assertEquals(BooleanOp.GREATER_THAN_EQUAL, BooleanOp.LESS_THAN.negate());
        assertEquals(BooleanOp.LESS_THAN_EQUAL, BooleanOp.GREATER_THAN.negate());
    }

    @Test
    void kindsOfOperators() {
        assertTrue(BooleanOp.isComparison(BooleanOp.LESS_THAN));
        assertFalse(BooleanOp.isComparison(BooleanOp.AND));
        // isComparison takes null and answers false instead of throwing.
        assertFalse(BooleanOp.isComparison(null));
        assertTrue(BooleanOp.ALT_NOT_EQUAL.isNotEqual());
        assertTrue(BooleanOp.TRIPLE_EQUAL.isEqual());
        assertFalse(BooleanOp.GREATER_THAN.isEquality());
        assertEquals(BinaryOp.SUBTRACTION, AssignmentOp.SUBTRACTION_EQUALS.getBinaryOp());
        assertTrue(PrefixOp.DEC.isIncOrDec());
        assertFalse(PrefixOp.NOT.isIncOrDec());
    }
}
