/*
 * Compilation error tied to a source location, keeping the location and the bare message
 * separately while the exception message combines them.
 */
package apex.jorje.semantic.exception;

import apex.jorje.data.Location;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.services.exception.CompilationException;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import java.util.List;
import java.util.Objects;

public class SemanticException extends CompilationException {

    private final Location loc;
    private final String error;

    public SemanticException(Location loc, String error) {
        // The superclass message is the location printed by PrinterUtil's loc printer with a new
        // PrintContext, then ": " and the error; the error field keeps the text without that
        // prefix.
        super(PrinterUtil.get().getFactory().loc().print(loc, new PrintContext()) + ": " + error);
        this.loc = loc;
        this.error = error;
    }

    /**
     * Builds one exception per message, all at the same location, in input order; an empty input
     * gives an empty list.
     */
    public static List<SemanticException> create(Location loc, List<String> errors) {
        return errors
                .stream()
                .map(error -> new SemanticException(loc, error))
                .collect(MoreIterables.toUnmodifiableList(errors.size()));
    }

    public Location getLoc() {
        return loc;
    }

    public String getError() {
        return error;
    }

    /**
     * Equality uses only location and error text, so separately created exceptions with the same
     * place and text compare equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(loc, error);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SemanticException that = (SemanticException) o;
        return Objects.equals(loc, that.loc) && Objects.equals(error, that.error);
    }
}
