package apex.jorje.ide.db.api.exception;

/**
 * The schema script of a new graph failed.
 */
public class SchemaInitializationException extends RuntimeException {
    /**
     * The cause keeps the error raised while running the schema script.
     */
    public SchemaInitializationException(final Throwable cause) {
        super("The schema script of a new graph failed", cause);
    }
}
