/*
 * Compares member blocks line by line with the java-diff-utils library and collects readable
 * differences for one file in a single buffer. Each mismatching block appends its name, a warning
 * when changed lines involve wide instruction forms, and each delta's old and new chunks. addDiff
 * appends other messages to the same buffer, and getDiffs returns the whole buffer.
 */
package apex.jorje.tools.differ;

import apex.jorje.semantic.common.iterator.NotEqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.List;

/**
 * A code diff tool for comparing byte code strings.
 */
class DiffUtilsCodeBlockDiffer extends CodeBlockDiffer {
    private final StringBuilder builder;

    public DiffUtilsCodeBlockDiffer() {
        this.builder = new StringBuilder();
    }

    /**
     * Returns true when java-diff-utils finds no deltas; otherwise records the block and returns
     * false.
     */
    public boolean diffBlock(final String methodName, final List<String> oldBlock, final List<String> newBlock) {
        final Patch<String> patch = DiffUtils.diff(oldBlock, newBlock);
        if (!patch.getDeltas().isEmpty()) {
            builder.append(methodName).append("\n");
            if (hasWideDifferences(patch)) {
                // The warning ends with no newline, so the first "old:" line follows it on the
                // same line.
                builder.append("WARNING: WIDE BYTE CODE DIFFERENCES DETECTED! These will show up as errors, but may be false positives. Run without debugging to see if test is truly failing.");
            }
            for (final Delta<String> delta : patch.getDeltas()) {
                builder.append("old: ").append(delta.getOriginal()).append("\n");
                builder.append("new: ").append(delta.getRevised()).append("\n");
            }
            return false;
        }

        return true;
    }

    /**
     * Looks at the line pairs yielded for each delta. A pair with a null side ends the whole
     * search with false. A pair where either line holds "_w" after its first character, as in
     * ldc_w or goto_w, gives true.
     */
    private boolean hasWideDifferences(Patch<String> patch) {
        for (Delta<String> delta : patch.getDeltas()) {
            for (Pair<String, String> oneDiff : NotEqualPairIterator.iterable(delta.getOriginal().getLines(),
                    delta.getRevised().getLines())) {
                if (oneDiff.left != null && oneDiff.right != null) {
                    final boolean leftHasWide = oneDiff.left.indexOf("_w") > 0;
                    final boolean rightHasWide = oneDiff.right.indexOf("_w") > 0;
                    if(!leftHasWide && !rightHasWide){
                        continue;
                    }
                } else {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public String getDiffs() {
        return builder.toString();
    }

    @Override
    public void addDiff(final String diff) {
        this.builder.append(diff).append("\n");
    }
}
