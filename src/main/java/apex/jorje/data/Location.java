package apex.jorje.data;

import java.util.Objects;

/**
 * A place in a source file: the line and column where it starts (both counted from 1) and the
 * character indexes where it starts and ends (counted from 0, end exclusive).
 */
public final class Location {
    public final int line;
    public final int column;
    public final int startIndex;
    public final int endIndex;

    /**
     * Values are not checked; NONE itself uses 0, 0, -1, -1.
     */
    public Location(int line, int column, int startIndex, int endIndex) {
        this.line = line;
        this.column = column;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * All four fields count, so two spans with the same start and different ends are unequal;
     * hashCode uses the same fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        Location that = (Location) o;
        return line == that.line && column == that.column && startIndex == that.startIndex
                && endIndex == that.endIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, column, startIndex, endIndex);
    }
}
