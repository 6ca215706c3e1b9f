package apex.jorje.semantic.exception;

/** Thrown where the compiler reaches a case that its own invariants rule out. */
public class UnexpectedCodePathException extends RuntimeException {
    /**
     * Unchecked, so it can be thrown from any method without a throws clause.
     */
    public UnexpectedCodePathException() {
    }

    public UnexpectedCodePathException(final String message) {
        super(message);
    }
}
