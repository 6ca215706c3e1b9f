/*
 * Builds the fixed set of annotation types as public constants, each made from a name, the
 * declaration kinds it may be written on, an optional context rule and its properties. Every
 * constant goes through the private builder helper, which gives it an empty modifier group and a
 * rule group made from the built annotation type, so the group can name the annotation it checks.
 * Property checks, such as a non-negative delay or a valid API version, are attached per property.
 * The class holds only constants and cannot be instantiated.
 */
package apex.jorje.semantic.symbol.type;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.allowedElements;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRules;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContextRule;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRule;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.RestResourceContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.symbol.type.AnnotationProperty.Type;

import java.util.function.Function;

/**
 * The annotations the compiler knows, with their properties.
 */
public final class AnnotationTypeInfos {
    /**
     * One empty modifier group shared by every annotation type here, because annotation types
     * carry no modifiers.
     */
    private static final ModifierGroup NONE = ModifierGroup.builder().build();
    /**
     * A hard rule group shared by both bounds of VisibleApiVersion, checking that each given value
     * is a valid API version.
     */
    private static final AnnotationPropertyRuleGroup API_VERSION =
            AnnotationPropertyRuleGroup.builder().addHardRules(AnnotationPropertyRules.validApiVersion()).build();

    // The kinds of declaration each annotation may be written on; a field rule covers properties too.
    private static final AnnotationRule TYPES = allowedElements(TypeContext.class);
    private static final AnnotationRule METHODS = allowedElements(MethodContext.class);
    private static final AnnotationRule FIELDS = allowedElements(FieldContext.class);
    private static final AnnotationRule TYPES_AND_METHODS = allowedElements(TypeContext.class, MethodContext.class);
    private static final AnnotationRule METHODS_AND_FIELDS = allowedElements(MethodContext.class, FieldContext.class);
    private static final AnnotationRule MEMBERS = allowedElements(TypeContext.class, MethodContext.class, FieldContext.class);

    /**
     * seeAllData and onInstall fall back to false when left out, while isParallel has no default
     * and stays absent unless written. The context rule comes from a shared get() instance, so the
     * lambda ignores the type it is given.
     */
    public static final StandardAnnotationTypeInfo IS_TEST = builder("IsTest", TYPES_AND_METHODS, type -> TestContextRule.get())
            .addProperty(AnnotationProperty.withDefault("seeAllData", Type.BOOLEAN, false))
            .addProperty(AnnotationProperty.withDefault("onInstall", Type.BOOLEAN, false))
            .addProperty(AnnotationProperty.optional("isParallel", Type.BOOLEAN))
            .buildResolved();
    /**
     * A null context rule leaves only the placement check: methods only.
     */
    public static final StandardAnnotationTypeInfo TEST_SETUP = builder("TestSetup", METHODS, null).buildResolved();
    public static final StandardAnnotationTypeInfo TEST_VISIBLE = builder("TestVisible", MEMBERS, null).buildResolved();
    public static final StandardAnnotationTypeInfo DEPRECATED = builder("Deprecated", MEMBERS, null).buildResolved();
    /**
     * When delay is given it must be at least 0, so delay=0 passes and delay=-1 fails the hard
     * rule. callout defaults to false.
     */
    public static final StandardAnnotationTypeInfo FUTURE = builder("Future", METHODS, null)
            .addProperty(AnnotationProperty.withDefault("callout", Type.BOOLEAN, false))
            .addProperty(AnnotationProperty.optional("limits", Type.STRING))
            .addProperty(AnnotationProperty.optional("delay", Type.INTEGER,
                    AnnotationPropertyRuleGroup.builder().addHardRules(AnnotationPropertyRules.greaterThanOrEqual(0)).build()))
            .buildResolved();
    public static final StandardAnnotationTypeInfo REMOTE_ACTION = builder("RemoteAction", METHODS, type -> RemoteActionContextRule.get())
            .buildResolved();
    /**
     * urlMapping is required and has no default, so leaving it out is an error.
     */
    public static final StandardAnnotationTypeInfo REST_RESOURCE = builder("RestResource", TYPES_AND_METHODS, type -> RestResourceContextRule.get())
            .addProperty(AnnotationProperty.required("urlMapping", Type.STRING))
            .buildResolved();
    /**
     * Each HTTP verb annotation gets its own HttpRequestContextRule, constructed from the
     * annotation type. The other annotations here instead share an instance from get().
     */
    public static final StandardAnnotationTypeInfo HTTP_DELETE = builder("HttpDelete", METHODS, HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_GET = builder("HttpGet", METHODS, HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_PATCH = builder("HttpPatch", METHODS, HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_POST = builder("HttpPost", METHODS, HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_PUT = builder("HttpPut", METHODS, HttpRequestContextRule::new).buildResolved();
    /**
     * All four properties are optional and have no defaults, so a property left out has no value.
     */
    public static final StandardAnnotationTypeInfo INVOCABLE_METHOD = builder("InvocableMethod", METHODS, type -> InvocableContextRule.get())
            .addProperty(AnnotationProperty.optional("label", Type.STRING))
            .addProperty(AnnotationProperty.optional("description", Type.STRING))
            .addProperty(AnnotationProperty.optional("category", Type.STRING))
            .addProperty(AnnotationProperty.optional("callout", Type.BOOLEAN))
            .buildResolved();
    /**
     * Limited to fields, which by the rule above covers properties too. It uses the same invocable
     * context rule as InvocableMethod.
     */
    public static final StandardAnnotationTypeInfo INVOCABLE_VARIABLE = builder("InvocableVariable", FIELDS, type -> InvocableContextRule.get())
            .addProperty(AnnotationProperty.optional("label", Type.STRING))
            .addProperty(AnnotationProperty.optional("description", Type.STRING))
            .addProperty(AnnotationProperty.optional("required", Type.BOOLEAN))
            .buildResolved();
    public static final StandardAnnotationTypeInfo USE_CONNECT_SERIALIZER = builder("UseConnectSerializer", TYPES, null).buildResolved();
    public static final StandardAnnotationTypeInfo USE_CONNECT_DESERIALIZER = builder("UseConnectDeserializer", TYPES, null).buildResolved();

    // Annotations for trusted code only.
    public static final StandardAnnotationTypeInfo SFDC_ONLY = builder("SfdcOnly", MEMBERS, null).buildResolved();
    /**
     * Like the other trusted-code markers, PrivateApi has no properties and no context rule.
     */
    public static final StandardAnnotationTypeInfo PRIVATE_API = builder("PrivateApi", TYPES_AND_METHODS, null).buildResolved();
    public static final StandardAnnotationTypeInfo ALLOW_CERTIFIED_APEX = builder("AllowCertifiedApex", TYPES_AND_METHODS, null).buildResolved();
    /**
     * PermGuard must be given a value and may sit only on types.
     */
    public static final StandardAnnotationTypeInfo PERM_GUARD = builder("PermGuard", TYPES, null)
            .addProperty(AnnotationProperty.required("value", Type.STRING))
            .buildResolved();
    /**
     * Both bounds are optional; each one given is checked as a valid API version.
     */
    public static final StandardAnnotationTypeInfo VISIBLE_API_VERSION = builder("VisibleApiVersion", METHODS_AND_FIELDS, null)
            .addProperty(AnnotationProperty.optional("minApiVersion", Type.INTEGER, API_VERSION))
            .addProperty(AnnotationProperty.optional("maxApiVersion", Type.INTEGER, API_VERSION))
            .buildResolved();

    private AnnotationTypeInfos() {}

    /**
     * The context rule function is applied inside the rule group initializer, so it receives the
     * finished annotation type rather than the builder. A null function leaves the group without a
     * context rule. ModifierOrAnnotationTypeInfo wraps this initializer with Initializers.memoize.
     */
    private static StandardAnnotationTypeInfo.Builder builder(String name, AnnotationRule allowedElements,
            Function<ModifierOrAnnotationTypeInfo, AnnotationContextRule> contextRule) {
        // The one name string, for example "IsTest", is passed as both the Apex and the bytecode
        // name.
        return StandardAnnotationTypeInfo.builder()
                .setApexBytecodeName(name)
                .setModifiers(NONE)
                .setRuleGroup(type -> AnnotationRuleGroup.builder()
                        .setModifier(type)
                        .addHardRules(allowedElements)
                        .setContextRule(contextRule == null ? null : contextRule.apply(type))
                        .build());
    }
}
