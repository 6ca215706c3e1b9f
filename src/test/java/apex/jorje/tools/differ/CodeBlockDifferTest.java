/*
 * Checks two differs on javap-style method listings. WideOffsetCodeBlockDiffer accepts a new block
 * whose only change is one ldc_w becoming ldc, which moves every later offset down by one. That
 * shift touches jump targets, exception-table rows, line-number rows and local-variable rows; any
 * other change is rejected. DiffUtilsCodeBlockDiffer reports each changed line and flags the same
 * shift with a WIDE warning. Both return whether the blocks match and expose a text report through
 * getDiffs.
 */
package apex.jorje.tools.differ;

import com.google.common.collect.ImmutableList;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CodeBlockDifferTest {
    /**
     * ldc_w takes three bytes where ldc takes two. Besides the instructions, the exception row "1
     * 7 10 any", the line-number row and the local-variable row all carry offsets that the differ
     * has to shift.
     */
    private static final List<String> OLD = List.of(
            "int m();",
            "0: aload_0",
            "1: ldc_w // String a",
            "4: ifnull 10",
            "7: bipush 7",
            "9: ireturn",
            "10: iconst_0",
            "11: ireturn",
            "1 7 10 any",
            "line 3: 7",
            "0 12 0 this LM;");
    // the same code with ldc in place of ldc_w: every later position is one less
    private static final List<String> NEW = List.of(
            "int m();",
            "0: aload_0",
            "1: ldc // String a",
            "3: ifnull 9",
            "6: bipush 7",
            "8: ireturn",
            "9: iconst_0",
            "10: ireturn",
            "1 6 9 any",
            "line 3: 6",
            "0 11 0 this LM;");

    /**
     * Asserting that the line is present first stops a typo from producing an unchanged copy,
     * which would make a mismatch check pass for the wrong reason.
     */
    private static List<String> replace(final List<String> block, final String line, final String by) {
        assertTrue(block.contains(line));
        return block.stream().map(l -> l.equals(line) ? by : l).toList();
    }

    /**
     * Uses a fresh differ, for checks that ignore the report.
     */
    private static boolean wideMatch(final List<String> oldBlock, final List<String> newBlock) {
        return new WideOffsetCodeBlockDiffer().diffBlock("int m()", oldBlock, newBlock);
    }

    @Test
    void wideOffsetDifferForgivesOnlyTheShiftOfAWideInstruction() {
        final WideOffsetCodeBlockDiffer differ = new WideOffsetCodeBlockDiffer();
        assertTrue(differ.diffBlock("int m()", OLD, NEW));
        assertEquals("", differ.getDiffs());

        // Changing the operand breaks the match. The report pairs the old line at its original
        // offset 7 with the new line at offset 6.
        assertFalse(differ.diffBlock("int m()", OLD, replace(NEW, "6: bipush 7", "6: bipush 8")));
        assertTrue(differ.getDiffs().startsWith("int m()\n"), differ.getDiffs());
        assertTrue(differ.getDiffs().contains("old: 7: bipush 7\nnew: 6: bipush 8\n"), differ.getDiffs());

        // The shift is forgiven only when an ldc_w caused it. A changed constant, a changed line
        // number, ldc on both sides, or an extra trailing instruction each fail.
        assertFalse(wideMatch(OLD, replace(NEW, "1: ldc // String a", "1: ldc // String b")));
        assertFalse(wideMatch(OLD, replace(NEW, "line 3: 6", "line 4: 6")));
        assertFalse(wideMatch(replace(OLD, "1: ldc_w // String a", "1: ldc // String a"), NEW));
        assertFalse(wideMatch(OLD, ImmutableList.<String>builder().addAll(NEW).add("11: nop").build()));
    }

    @Test
    void diffUtilsDifferReportsEachDeltaUnderItsMethod() {
        final DiffUtilsCodeBlockDiffer differ = new DiffUtilsCodeBlockDiffer();
        assertTrue(differ.diffBlock("int m()", OLD, OLD));
        assertEquals("", differ.getDiffs());

        // Under the signature, the report lists the changed line in bracketed old and new lines.
        assertFalse(differ.diffBlock("int m()", OLD, replace(OLD, "7: bipush 7", "7: bipush 8")));
        assertTrue(differ.getDiffs().matches("int m\\(\\)\nold: [^\n]*\\[7: bipush 7][^\n]*\nnew: [^\n]*\\[7: bipush 8][^\n]*\n"),
                differ.getDiffs());

        assertFalse(differ.diffBlock("int m()", OLD, NEW));
        // Without the WIDE handling the shifted block fails, and the report gets a "WARNING: WIDE"
        // line right after the signature.
        assertTrue(differ.getDiffs().contains("int m()\nWARNING: WIDE"), differ.getDiffs());
    }
}
