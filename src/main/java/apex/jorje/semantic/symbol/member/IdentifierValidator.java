/*
 * Checks a declared name in two stages through a builder. The name must first match SHAPE; then
 * its lowercased form must not be in RESERVED, and a top-level class, interface, enum or trigger
 * also must not be a key of the built-in type table. Callers get a builder, set the top-level and
 * skip flags, then call validate, which returns an empty result or an error with a localized label
 * holding the name.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoTables;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Checks a declared name: a letter first, then letters, digits and single underscores, not ending
 * in an underscore, and not a reserved word. A top-level type may also not take the name of a
 * built-in type.
 */
public final class IdentifierValidator {
    /**
     * A letter, then letter-or-digit units, each optionally preceded by one underscore, so "a_b1"
     * matches while "a__b", "a_" and "_a" do not.
     */
    private static final Pattern SHAPE = Pattern.compile("[a-zA-Z](_?[a-zA-Z0-9])*");

    /**
     * Looked up with the lowercased name, so "Class" and "CLASS" are both refused; entries must
     * stay lowercase.
     */
    private static final Set<String> RESERVED = ImmutableSet.of(
            "abstract", "and", "array", "as", "asc", "break", "bulk", "by", "catch", "class", "commit",
            "continue", "delete", "desc", "do", "else", "enum", "extends", "false", "final", "finally",
            "for", "from", "global", "goto", "if", "implements", "import", "in", "insert", "instanceof",
            "interface", "like", "limit", "merge", "new", "not", "null", "nulls", "on", "or", "override",
            "package", "private", "protected", "public", "return", "rollback", "select", "static", "super",
            "switch", "synchronized", "testmethod", "this", "throw", "trigger", "true", "try", "undelete",
            "update", "upsert", "virtual", "webservice", "when", "where", "while");

    private IdentifierValidator() {}

    public static Builder builder(TypeInfo definingType, String name, Type type) {
        return new Builder(name, type);
    }

    /** The kind of declaration the name is for. */
    public enum Type {
        CLASS,
        INTERFACE,
        ENUM,
        TRIGGER,
        METHOD,
        VARIABLE
    }

    public static final class Builder {
        private final String name;
        private final Type type;
        private boolean topLevel;
        private boolean ignoreCheck;

        private Builder(String name, Type type) {
            this.name = name;
            this.type = type;
        }

        public Builder asTopLevel(boolean topLevel) {
            this.topLevel = topLevel;
            return this;
        }

        public Builder withIgnoreCheck(boolean ignoreCheck) {
            this.ignoreCheck = ignoreCheck;
            return this;
        }

        public Result<Void> validate() {
            // With the flag set, nothing at all is checked, not even the shape.
            if (ignoreCheck) {
                return VoidResult.of();
            }
            // The shape is checked first, so a name like "for_" is reported as invalid rather than
            // reserved.
            if (!SHAPE.matcher(name).matches()) {
                return VoidResult.error(I18nSupport.getLabel("invalid.identifier", name));
            }
            String lowerName = name.toLowerCase();
            // Only top-level class, interface, enum and trigger names are tested against the
            // built-in types, so methods, variables and nested types may reuse such a name.
            boolean reservedType = topLevel && type != Type.METHOD && type != Type.VARIABLE
                    && TypeInfoTables.TYPES_BY_APEX_NAME.containsKey(lowerName);
            if (RESERVED.contains(lowerName) || reservedType) {
                return VoidResult.error(I18nSupport.getLabel("identifier.reserved", name));
            }
            return VoidResult.of();
        }
    }
}
