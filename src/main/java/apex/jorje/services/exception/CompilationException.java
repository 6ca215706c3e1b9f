package apex.jorje.services.exception;

/**
 * An error found while compiling. The exception message is the full text (with its location);
 * getError() is the bare error text.
 */
public abstract class CompilationException extends RuntimeException {
    protected CompilationException(final String message) {
        super(message);
    }

    /**
     * Subclasses return the error text without the location the message carries.
     */
    public abstract String getError();
}
