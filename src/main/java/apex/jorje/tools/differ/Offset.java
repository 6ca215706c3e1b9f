/*
 * Collects positions recorded for the old and new sides in the order they are added. checkPos
 * tests whether an old and a new value line up once each is shifted by the count of recorded
 * positions that precede the other value.
 */
package apex.jorje.tools.differ;

import com.google.common.collect.Lists;

import java.util.List;

class Offset {

    private final List<Integer> oldOffset;
    private final List<Integer> newOffset;

    public Offset() {
        this.oldOffset = Lists.newArrayList();
        this.newOffset = Lists.newArrayList();
    }

    public void incrementOld(final int pos) {
        oldOffset.add(pos);
    }

    public void incrementNew(final int pos) {
        newOffset.add(pos);
    }

    public List<Integer> getOldOffset() {
        return oldOffset;
    }

    public List<Integer> getNewOffset() {
        return newOffset;
    }

    /**
     * Search.binarySearch gives how many recorded positions precede each value, which assumes both
     * lists are ascending. Example: no old positions and new positions [2]; checkPos(5, 6) finds
     * newIndex 1 and oldIndex 0, and 5 + 1 == 6 + 0 holds.
     */
    public boolean checkPos(final int oldValue, final int newValue) {
        final int newIndex = Search.binarySearch(newOffset, newValue, 0, newOffset.size());
        final int oldIndex = Search.binarySearch(oldOffset, oldValue, 0, oldOffset.size());

        return (oldValue + newIndex) == (newValue + oldIndex);
    }

    @Override
    public String toString() {
        // Shows the two counts as old:new, e.g. "0:1".
        return "" + oldOffset.size() + ":" + newOffset.size();
    }
}
