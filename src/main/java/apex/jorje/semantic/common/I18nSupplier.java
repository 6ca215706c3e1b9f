package apex.jorje.semantic.common;

import apex.jorje.services.I18nSupport;

import java.util.function.Supplier;

/** A message key with its arguments, formatted only when the message is asked for. */
public final class I18nSupplier implements Supplier<String> {
    private final String key;
    /**
     * The array is stored as given, not copied, so changing it before get changes the message.
     */
    private final Object[] args;

    private I18nSupplier(final String key, final Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static I18nSupplier create(final String key, final Object... args) {
        return new I18nSupplier(key, args);
    }

    @Override
    public String get() {
        // Formats again on every call. Nothing is cached.
        return I18nSupport.getLabel(key, args);
    }
}
