package apex.jorje.semantic.compiler.parser;

import java.util.EnumMap;
import java.util.Map;

/**
 * One shared parser per {@link ParserWrapper.Type}; the parsers keep no state between calls.
 */
public final class ParserWrappers {
    /**
     * Filled once, during class loading, with an entry for every Type, so get finds a parser for
     * any non-null type.
     */
    private static final Map<ParserWrapper.Type, ParserWrapper> PARSERS = new EnumMap<>(ParserWrapper.Type.class);

    static {
        for (ParserWrapper.Type type : ParserWrapper.Type.values()) {
            PARSERS.put(type, new ApexParserWrapper(type));
        }
    }

    private ParserWrappers() {
    }

    /**
     * Every call returns the same instance, shared by all callers.
     */
    public static ParserWrapper get(ParserWrapper.Type type) {
        return PARSERS.get(type);
    }
}
