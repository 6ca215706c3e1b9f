package apex.jorje.ide.db.api.exception;

/**
 * No mapper is registered for the class of an object to save.
 */
public class MissingSerializerException extends RuntimeException {
    /**
     * Lookup is by exact class, so passing a subclass of a registered class also ends here.
     */
    public MissingSerializerException(final Class<?> klass) {
        super("No mapper is registered for " + klass.getName());
    }
}
