package apex.jorje.semantic.compiler;

import apex.jorje.data.Location;

import java.util.Objects;

/** A line and column in a source, used as a map key for what the host records per declaration. */
public final class Position {
    private final int line;
    private final int column;

    private Position(final int line, final int column) {
        this.line = line;
        this.column = column;
    }

    /**
     * Only line and column are kept, so the same line and column in two different sources make the
     * same map key.
     */
    public static Position fromLoc(final Location loc) {
        return new Position(loc.line, loc.column);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Position && ((Position) o).line == line && ((Position) o).column == column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, column);
    }
}
