package apex.jorje.semantic.common.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {
    private StringUtil() {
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
                matcher.appendReplacement(result, Matcher.quoteReplacement(values.getOrDefault(matcher.group(), matcher.group())));
            }
            return matcher.appendTail(result).toString();
        }
    }
}
