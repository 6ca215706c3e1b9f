package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRuleGroup;
import apex.jorje.semantic.ast.modifier.property.rule.AnnotationPropertyRules;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContextRule;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.HttpRequestContextRule;
import apex.jorje.semantic.ast.modifier.rule.InvocableContextRule;
import apex.jorje.semantic.ast.modifier.rule.RemoteActionContextRule;
import apex.jorje.semantic.ast.modifier.rule.RestResourceContextRule;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.symbol.type.AnnotationProperty.Type;

import java.util.function.Function;

/**
 * The annotations the compiler knows, with their properties.
 */
public final class AnnotationTypeInfos {
    private static final ModifierGroup NONE = ModifierGroup.builder().build();
    private static final AnnotationPropertyRuleGroup API_VERSION =
            AnnotationPropertyRuleGroup.builder().addHardRules(AnnotationPropertyRules.validApiVersion()).build();

    public static final StandardAnnotationTypeInfo IS_TEST = builder("IsTest", type -> TestContextRule.get())
            .addProperty(AnnotationProperty.withDefault("seeAllData", Type.BOOLEAN, false))
            .addProperty(AnnotationProperty.withDefault("onInstall", Type.BOOLEAN, false))
            .addProperty(AnnotationProperty.optional("isParallel", Type.BOOLEAN))
            .buildResolved();
    public static final StandardAnnotationTypeInfo TEST_SETUP = builder("TestSetup", null).buildResolved();
    public static final StandardAnnotationTypeInfo TEST_VISIBLE = builder("TestVisible", null).buildResolved();
    public static final StandardAnnotationTypeInfo DEPRECATED = builder("Deprecated", null).buildResolved();
    public static final StandardAnnotationTypeInfo FUTURE = builder("Future", null)
            .addProperty(AnnotationProperty.withDefault("callout", Type.BOOLEAN, false))
            .addProperty(AnnotationProperty.optional("limits", Type.STRING))
            .addProperty(AnnotationProperty.optional("delay", Type.INTEGER,
                    AnnotationPropertyRuleGroup.builder().addHardRules(AnnotationPropertyRules.greaterThanOrEqual(0)).build()))
            .buildResolved();
    public static final StandardAnnotationTypeInfo REMOTE_ACTION = builder("RemoteAction", type -> RemoteActionContextRule.get())
            .buildResolved();
    public static final StandardAnnotationTypeInfo REST_RESOURCE = builder("RestResource", type -> RestResourceContextRule.get())
            .addProperty(AnnotationProperty.required("urlMapping", Type.STRING))
            .buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_DELETE = builder("HttpDelete", HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_GET = builder("HttpGet", HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_PATCH = builder("HttpPatch", HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_POST = builder("HttpPost", HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo HTTP_PUT = builder("HttpPut", HttpRequestContextRule::new).buildResolved();
    public static final StandardAnnotationTypeInfo INVOCABLE_METHOD = builder("InvocableMethod", type -> InvocableContextRule.get())
            .addProperty(AnnotationProperty.optional("label", Type.STRING))
            .addProperty(AnnotationProperty.optional("description", Type.STRING))
            .addProperty(AnnotationProperty.optional("category", Type.STRING))
            .addProperty(AnnotationProperty.optional("callout", Type.BOOLEAN))
            .buildResolved();
    public static final StandardAnnotationTypeInfo INVOCABLE_VARIABLE = builder("InvocableVariable", type -> InvocableContextRule.get())
            .addProperty(AnnotationProperty.optional("label", Type.STRING))
            .addProperty(AnnotationProperty.optional("description", Type.STRING))
            .addProperty(AnnotationProperty.optional("required", Type.BOOLEAN))
            .buildResolved();
    public static final StandardAnnotationTypeInfo USE_CONNECT_SERIALIZER = builder("UseConnectSerializer", null).buildResolved();
    public static final StandardAnnotationTypeInfo USE_CONNECT_DESERIALIZER = builder("UseConnectDeserializer", null).buildResolved();

    // Annotations for trusted code only.
    public static final StandardAnnotationTypeInfo SFDC_ONLY = builder("SfdcOnly", null).buildResolved();
    public static final StandardAnnotationTypeInfo PRIVATE_API = builder("PrivateApi", null).buildResolved();
    public static final StandardAnnotationTypeInfo ALLOW_CERTIFIED_APEX = builder("AllowCertifiedApex", null).buildResolved();
    public static final StandardAnnotationTypeInfo PERM_GUARD = builder("PermGuard", null)
            .addProperty(AnnotationProperty.required("value", Type.STRING))
            .buildResolved();
    public static final StandardAnnotationTypeInfo VISIBLE_API_VERSION = builder("VisibleApiVersion", null)
            .addProperty(AnnotationProperty.optional("minApiVersion", Type.INTEGER, API_VERSION))
            .addProperty(AnnotationProperty.optional("maxApiVersion", Type.INTEGER, API_VERSION))
            .buildResolved();

    private AnnotationTypeInfos() {}

    private static StandardAnnotationTypeInfo.Builder builder(String name,
            Function<ModifierOrAnnotationTypeInfo, AnnotationContextRule> contextRule) {
        return StandardAnnotationTypeInfo.builder()
                .setApexBytecodeName(name)
                .setModifiers(NONE)
                .setRuleGroup(type -> AnnotationRuleGroup.builder()
                        .setContextRule(contextRule == null ? null : contextRule.apply(type))
                        .build());
    }
}
