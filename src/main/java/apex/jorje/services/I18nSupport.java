package apex.jorje.services;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Formats user-facing messages from apex/jorje/services/messages.properties. Arguments fill {0},
 * {1}, ... as text: a type prints its Apex name, an identifier its value. A key without a message
 * throws MissingResourceException.
 */
public final class I18nSupport {
    /**
     * Loaded once when the class initializes. Locale.ROOT keeps lookup and formatting independent
     * of the JVM default locale.
     */
    private static final ResourceBundle MESSAGES =
            ResourceBundle.getBundle("apex.jorje.services.messages", Locale.ROOT);

    private I18nSupport() {
    }

    public static String getLabel(final String key, final Object... args) {
        // MessageFormat treats a single quote as an escape, so a literal apostrophe in a message
        // must be doubled.
        return new MessageFormat(MESSAGES.getString(key), Locale.ROOT)
                .format(Arrays.stream(args).map(I18nSupport::toText).toArray());
    }

    private static String toText(final Object arg) {
        if (arg instanceof TypeInfo) {
            return ((TypeInfo) arg).getApexName();
        }
        // A null argument prints as the text null.
        return arg instanceof Identifier ? ((Identifier) arg).value : String.valueOf(arg);
    }
}
