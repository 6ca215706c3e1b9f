package apex.jorje.semantic.common.util;

import apex.jorje.data.ast.Identifier;

import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    /**
     * Lower-cases using the default locale.
     */
    public static final Function<String, String> TO_LOWER_NAME = String::toLowerCase;

    public static final Function<Identifier, String> IDENTIFIER_TO_NAME = identifier -> identifier.value;

    private StringUtil() {
    }

    /** Names compare without regard to case, as Apex names do. */
    public static boolean isThis(final String name) {
        // A null name gives false.
        return "this".equalsIgnoreCase(name);
    }

    public static boolean isSuper(final String name) {
        return "super".equalsIgnoreCase(name);
    }

    public static boolean isLowerCase(final String value) {
        // A null value throws NullPointerException. A string with no letters counts as lower case.
        return value.equals(value.toLowerCase());
    }

    /** The JVM internal name: java.lang.Object gives "java/lang/Object". */
    public static String toBytecodeName(final Class<?> clazz) {
        // A nested class keeps its $ separator, as in java/util/Map$Entry.
        return clazz.getName().replace('.', '/');
    }

    /** Replaces each match of a pattern in a line by the value the map holds for the matched text. */
    public static final class Template {
        private final Map<String, String> values;
        private final Pattern pattern;

        public Template(final Map<String, String> values, final Pattern pattern) {
            this.values = values;
            this.pattern = pattern;
        }

        /** Matches the map does not hold stay as they are. */
        public String match(final String line) {
            final Matcher matcher = pattern.matcher(line);
            final StringBuilder result = new StringBuilder();
            while (matcher.find()) {
                // quoteReplacement makes $ and backslash in a value literal text. Without it they
                // would be read as group references.
                matcher.appendReplacement(result, Matcher.quoteReplacement(values.getOrDefault(matcher.group(), matcher.group())));
            }
            // appendTail adds the text after the last match. With no match, the line comes back
            // unchanged.
            return matcher.appendTail(result).toString();
        }
    }
}
