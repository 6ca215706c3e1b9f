/*
 * Describes one annotation property through static factories that fix which combinations can
 * exist: optional with or without value rules, required, or optional with a constant default. The
 * constructor is private, so every instance comes from these factories. A property given no value
 * rules gets AnnotationPropertyRuleGroup.NONE rather than null, so callers can read getRules
 * without a null check.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;
import apex.jorje.semantic.common.initializer.Initializer;
import apex.jorje.services.Version;

/**
 * A named property an annotation takes: its value type, whether it must be given, the value used
 * when it is left out (null for none; it may depend on the version compiled for) and the rules
 * its value must pass.
 */
public final class AnnotationProperty {
    public enum Type {
        BOOLEAN,
        INTEGER,
        STRING
    }

    private final String name;
    private final Type type;
    private final boolean required;
    /**
     * Takes the compiled-for version as input so a default could vary by version; only withDefault
     * fills it, and every other factory leaves it null.
     */
    private final Initializer<Object, Version> defaultValue;
    private final AnnotationPropertyRuleGroup rules;

    private AnnotationProperty(String name, Type type, boolean required, Initializer<Object, Version> defaultValue,
            AnnotationPropertyRuleGroup rules) {
        this.name = name;
        this.type = type;
        this.required = required;
        this.defaultValue = defaultValue;
        this.rules = rules;
    }

    public static AnnotationProperty optional(String name, Type type) {
        return new AnnotationProperty(name, type, false, null, AnnotationPropertyRuleGroup.NONE);
    }

    public static AnnotationProperty optional(String name, Type type, AnnotationPropertyRuleGroup rules) {
        return new AnnotationProperty(name, type, false, null, rules);
    }

    public static AnnotationProperty required(String name, Type type) {
        // A required property gets no default value, since a value must be written; its default
        // stays null.
        return new AnnotationProperty(name, type, true, null, AnnotationPropertyRuleGroup.NONE);
    }

    public static AnnotationProperty withDefault(String name, Type type, Object value) {
        // The lambda ignores the version it is given, so the same value comes back for every
        // version; for example, withDefault("callout", BOOLEAN, false) yields false for any
        // version asked.
        return new AnnotationProperty(name, type, false, version -> value, AnnotationPropertyRuleGroup.NONE);
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public Initializer<Object, Version> getDefaultValue() {
        return defaultValue;
    }

    public AnnotationPropertyRuleGroup getRules() {
        return rules;
    }

    @Override
    public String toString() {
        // Prints only the name, so a list of properties shows as a list of names.
        return name;
    }
}
