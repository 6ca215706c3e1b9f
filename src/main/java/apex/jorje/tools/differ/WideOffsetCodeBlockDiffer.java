/*
 * Compares two text listings of bytecode for a method and treats them as the same even when wide
 * (`_w`) instructions have shifted later offsets. diffBlock walks the paired lines twice: the
 * first pass feeds each wide instruction's position into a fresh Offset, and the second tries each
 * LineDiffer in DIFFERS until one accepts the pair. Most differs are regexes that pull out numeric
 * positions and check them through Offset.checkPos, while names, slots and types must match
 * exactly. Any mismatch is written, along with the method name, into a report that builds up
 * across calls and is read through getDiffs.
 */
package apex.jorje.tools.differ;

import apex.jorje.semantic.common.iterator.NotEqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WideOffsetCodeBlockDiffer extends CodeBlockDiffer {

    // Matches wide ("_w") instructions, whose positions shift the offsets of later lines.
    private static final Pattern STACK_WIDE_LINE = Pattern.compile("(\\d+): (\\w+)_w([^/]*)");
    /**
     * Handles an instruction with one numeric operand, such as "12: goto_w 40" against "12: goto
     * 40". The op name comes from the base group, so "goto_w" and "goto" both compare as "goto".
     * The operand passes if it is equal or if checkPos accepts it as a shifted position. This
     * differ sits before STACK_COMMAND_IGNORE, whose exact-text tail would reject an operand that
     * only shifted.
     */
    private static final LineDiffer STACK_COMMAND_POSITION = new SpecialCaseLineDiffer(
            "(\\d+): ((\\w+)_w|(\\w+)) (\\d+)", (offset, oldMatch, newMatch) -> {
        int oldStackPos = Integer.valueOf(oldMatch.group(1));
        int newStackPos = Integer.valueOf(newMatch.group(1));

        String oldOp = getInnerGroup(oldMatch, 3, 4);
        String newOp = getInnerGroup(newMatch, 3, 4);

        int oldInteger = Integer.valueOf(oldMatch.group(5));
        int newInteger = Integer.valueOf(newMatch.group(5));

        return offset.checkPos(oldStackPos, newStackPos) &&
                oldOp.equals(newOp) &&
                (oldInteger == newInteger || offset.checkPos(oldInteger, newInteger));
    });

    /**
     * Catches any other instruction line. After the normalized op name, the tail must be identical
     * text, so only the leading position may shift.
     */
    private static final LineDiffer STACK_COMMAND_IGNORE = new SpecialCaseLineDiffer(
            "(\\d+): ((\\w+)_w|(\\w+))(.*)", (offset, oldMatch, newMatch) -> {
        int oldStackPos = Integer.valueOf(oldMatch.group(1));
        int newStackPos = Integer.valueOf(newMatch.group(1));

        String oldOp = getInnerGroup(oldMatch, 3, 4);
        String newOp = getInnerGroup(newMatch, 3, 4);

        String oldString = oldMatch.group(5);
        String newString = newMatch.group(5);

        return offset.checkPos(oldStackPos, newStackPos) &&
                oldOp.equals(newOp) && oldString.equals(newString);
    }

    );

    /**
     * Handles exception-table rows ("from to target type"). All three numbers are treated as
     * positions, and the type must match.
     */
    private static final LineDiffer EXCEPTION_TABLE = new SpecialCaseLineDiffer(
            "(\\d+) (\\d+) (\\d+) (\\w+)", (offset, oldMatch, newMatch) -> {
        int oldFromPos = Integer.valueOf(oldMatch.group(1));
        int newFromPos = Integer.valueOf(newMatch.group(1));

        int oldToPos = Integer.valueOf(oldMatch.group(2));
        int newToPos = Integer.valueOf(newMatch.group(2));

        int oldTargetPos = Integer.valueOf(oldMatch.group(3));
        int newTargetPos = Integer.valueOf(newMatch.group(3));

        String oldType = String.valueOf(oldMatch.group(4));
        String newType = String.valueOf(newMatch.group(4));

        return offset.checkPos(oldFromPos, newFromPos) &&
                offset.checkPos(oldToPos, newToPos) &&
                offset.checkPos(oldTargetPos, newTargetPos) &&
                Objects.equals(oldType, newType);
    });

    /**
     * Handles local-variable rows ("start length slot name signature"). For example, start 10 and
     * length 5 give an end position of 15, and that end is checked as its own position.
     */
    private static final LineDiffer LOCAL_VARIABLE_TABLE = new SpecialCaseLineDiffer(
            "(\\d+) (\\d+) (\\d+) (\\w+) (.+)", (offset, oldMatch, newMatch) -> {
        int oldStackPos = Integer.valueOf(oldMatch.group(1));
        int newStackPos = Integer.valueOf(newMatch.group(1));

        int oldLength = Integer.valueOf(oldMatch.group(2));
        int newLength = Integer.valueOf(newMatch.group(2));

        int oldSlot = Integer.valueOf(oldMatch.group(3));
        int newSlot = Integer.valueOf(newMatch.group(3));

        String oldName = String.valueOf(oldMatch.group(4));
        String newName = String.valueOf(newMatch.group(4));

        String oldSignature = String.valueOf(oldMatch.group(5));
        String newSignature = String.valueOf(newMatch.group(5));

        // Start and end positions shift; slot, name and signature must be identical.
        return offset.checkPos(oldStackPos, newStackPos) &&
                offset.checkPos(oldStackPos + oldLength, newStackPos + newLength) &&
                Objects.equals(oldSlot, newSlot) &&
                Objects.equals(oldName, newName) &&
                Objects.equals(oldSignature, newSignature);
    });

    /**
     * Handles "line N: pos" rows. The source line number must match exactly, while the bytecode
     * position may shift.
     */
    private static final LineDiffer LINE_NUMBER_TABLE = new SpecialCaseLineDiffer(
            "line (\\d+): (\\d+)", (offset, oldMatch, newMatch) -> {
        String oldLineNumber = oldMatch.group(1);
        String newLineNumber = newMatch.group(1);

        int oldStackPos = Integer.valueOf(oldMatch.group(2));
        int newStackPos = Integer.valueOf(newMatch.group(2));

        return oldLineNumber.equals(newLineNumber) && offset.checkPos(oldStackPos, newStackPos);
    });

    /**
     * The last fallback is exact text equality, so a line that no pattern fits must be unchanged.
     */
    private static final LineDiffer STRAIGHT_UP = (offset, oldLine, newLine) -> oldLine.equals(newLine);

    private static final List<LineDiffer> DIFFERS = ImmutableList.of(
            STACK_COMMAND_POSITION,
            STACK_COMMAND_IGNORE,
            EXCEPTION_TABLE,
            LOCAL_VARIABLE_TABLE,
            LINE_NUMBER_TABLE,
            STRAIGHT_UP);

    /**
     * Collects the reports of every failed diffBlock call on this instance plus every addDiff
     * string. It is never cleared.
     */
    private final StringBuilder builder = new StringBuilder();

    /**
     * Uses find rather than matches, so only the first wide instruction in a line is recorded, at
     * the position taken from group 1.
     */
    static void checkOffset(Offset offset, String oldLine, String newLine) {
        Matcher oldMatch = STACK_WIDE_LINE.matcher(oldLine);
        Matcher newMatch = STACK_WIDE_LINE.matcher(newLine);

        if (oldMatch.find()) {
            // Integer.valueOf throws NumberFormatException for a digit run beyond int range, here
            // and in the differs. That exception propagates out of diffBlock.
            offset.incrementOld(Integer.valueOf(oldMatch.group(1)));
        }

        if (newMatch.find()) {
            offset.incrementNew(Integer.valueOf(newMatch.group(1)));
        }
    }

    // Returns the first of the given groups that matched something, or an empty string.
    private static String getInnerGroup(Matcher m, Integer... groups) {
        // A group that did not take part in the match returns null, which isNullOrEmpty treats the
        // same as empty.
        for (int group : groups) {
            String retValue = m.group(group);
            if (!Strings.isNullOrEmpty(retValue)) {
                return retValue;
            }
        }

        return "";
    }

    /**
     * Returns true as soon as any differ accepts the pair, so list order decides which rule judges
     * a line.
     */
    static boolean diffLine(Offset offset, String oldLine, String newLine) {
        for (LineDiffer differ : DIFFERS) {
            if (differ.diff(offset, oldLine, newLine)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean diffBlock(String methodName, List<String> oldBlock, List<String> newBlock) {
        Offset offset = new Offset();
        // This local builder shadows the field and holds only this method's report. It is copied
        // into the field only when a mismatch is found.
        StringBuilder builder = new StringBuilder()
                .append(methodName)
                .append("\n");

        boolean diffs = false;
        // First pass collects the offsets introduced by wide instructions, second pass compares the lines.
        for (Pair<String, String> line : NotEqualPairIterator.iterable(oldBlock, newBlock)) {
            // A null side of a pair becomes "", so the regex differs cannot match it. The pair
            // then fails unless the other side is also empty.
            checkOffset(offset,
                    Strings.nullToEmpty(line.left),
                    Strings.nullToEmpty(line.right));
        }

        for (Pair<String, String> line : NotEqualPairIterator.iterable(oldBlock, newBlock)) {
            if (!diffLine(offset,
                    Strings.nullToEmpty(line.left),
                    Strings.nullToEmpty(line.right))) {
                diffs = true;
                // The report prints the raw pair, so a missing side shows as "null".
                builder.append(String.format("offset: %s\nold: %s\nnew: %s\n",
                        offset,
                        line.left,
                        line.right));
            }
        }

        // Returns true when every pair was accepted. Otherwise it appends the report with a blank
        // separator line and returns false.
        if (diffs) {
            this.builder.append(builder.toString()).append("\n");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public String getDiffs() {
        return builder.toString();
    }

    @Override
    public void addDiff(String diff) {
        this.builder.append(diff).append("\n");
    }

    private interface LineDiffer {
        boolean diff(Offset offset, String oldLine, String newLine);
    }

    /**
     * Called only after both matchers have succeeded with matches(), so reading their groups is
     * valid.
     */
    private interface MatcherDiffer {
        boolean diff(Offset offset, Matcher oldMatch, Matcher newMatch);
    }

    private static class SpecialCaseLineDiffer implements LineDiffer {
        private final Pattern pattern;
        private final MatcherDiffer differ;

        public SpecialCaseLineDiffer(String regex, MatcherDiffer differ) {
            this.pattern = Pattern.compile(regex);
            this.differ = differ;
        }

        @Override
        public boolean diff(Offset offset, String oldLine, String newLine) {
            Matcher oldMatch = this.pattern.matcher(oldLine);
            Matcher newMatch = this.pattern.matcher(newLine);

            // Short-circuit order ensures the differ runs only when both lines fully match the
            // pattern. A line that only partly matches falls through to the next differ.
            return oldMatch.matches() &&
                    newMatch.matches() &&
                    this.differ.diff(offset, oldMatch, newMatch);
        }
    }
}
