/*
 * Defines every modifier keyword and compiler marker as a constant built through one helper. Each
 * one pairs a name with JVM access flags, whether it is written into annotation data, an optional
 * context rule and the declaration kinds it may sit on. Keywords with a JVM flag are not emitted,
 * except global; the flagless keywords, such as virtual, override and withSharing, are emitted.
 * Every marker accepts all declaration kinds and none is emitted.
 */
package apex.jorje.semantic.symbol.type;

import static apex.jorje.semantic.ast.modifier.rule.AnnotationRules.allowedElements;

import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.rule.AnnotationContextRule;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRule;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleGroup;
import apex.jorje.semantic.ast.modifier.rule.FieldContext;
import apex.jorje.semantic.ast.modifier.rule.GlobalContextRule;
import apex.jorje.semantic.ast.modifier.rule.LocalContext;
import apex.jorje.semantic.ast.modifier.rule.MethodContext;
import apex.jorje.semantic.ast.modifier.rule.ParameterContext;
import apex.jorje.semantic.ast.modifier.rule.TestContextRule;
import apex.jorje.semantic.ast.modifier.rule.TypeContext;
import apex.jorje.semantic.ast.modifier.rule.WebServiceContextRule;

import org.objectweb.asm.Opcodes;

/**
 * The modifier keywords, and the internal markers the compiler adds to generated members. Those
 * without a JVM flag of their own are written into the emitted annotation data instead.
 */
public final class ModifierTypeInfos {
    /**
     * Modifier types carry no modifiers; set here so that building them does not need the shared
     * groups, which are made of these types.
     */
    private static final ModifierGroup NONE = ModifierGroup.builder().build();

    // The kinds of declaration each modifier may be written on; a field rule covers properties too.
    private static final AnnotationRule MEMBERS = allowedElements(TypeContext.class, MethodContext.class, FieldContext.class);
    private static final AnnotationRule TYPES_AND_METHODS = allowedElements(TypeContext.class, MethodContext.class);
    private static final AnnotationRule METHODS_AND_FIELDS = allowedElements(MethodContext.class, FieldContext.class);
    /**
     * Among the keywords, only final uses this rule, which makes it the only keyword allowed on
     * parameters and locals.
     */
    private static final AnnotationRule VARIABLES = allowedElements(FieldContext.class, ParameterContext.class, LocalContext.class);
    /** The markers are added by the compiler wherever it needs them. */
    private static final AnnotationRule ANYWHERE = allowedElements(TypeContext.class, MethodContext.class,
            FieldContext.class, ParameterContext.class, LocalContext.class);

    /**
     * global sets the same ACC_PUBLIC flag as public, but unlike public it is also written into
     * annotation data and carries a context rule.
     */
    public static final ModifierTypeInfo GLOBAL = create("global", Opcodes.ACC_PUBLIC, true, GlobalContextRule.get(), MEMBERS);
    public static final ModifierTypeInfo PUBLIC = create("public", Opcodes.ACC_PUBLIC, false, null, MEMBERS);
    /**
     * protected and static are limited to methods and fields, so they are rejected on a type
     * declaration.
     */
    public static final ModifierTypeInfo PROTECTED = create("protected", Opcodes.ACC_PROTECTED, false, null, METHODS_AND_FIELDS);
    public static final ModifierTypeInfo PRIVATE = create("private", Opcodes.ACC_PRIVATE, false, null, MEMBERS);
    public static final ModifierTypeInfo STATIC = create("static", Opcodes.ACC_STATIC, false, null, METHODS_AND_FIELDS);
    public static final ModifierTypeInfo FINAL = create("final", Opcodes.ACC_FINAL, false, null, VARIABLES);
    public static final ModifierTypeInfo ABSTRACT = create("abstract", Opcodes.ACC_ABSTRACT, false, null, TYPES_AND_METHODS);
    /**
     * transient is allowed on fields only, which includes properties.
     */
    public static final ModifierTypeInfo TRANSIENT = create("transient", Opcodes.ACC_TRANSIENT, false, null, allowedElements(FieldContext.class));
    /**
     * Flag 0: virtual sets no JVM flag, so it is recorded only in annotation data.
     */
    public static final ModifierTypeInfo VIRTUAL = create("virtual", 0, true, null, TYPES_AND_METHODS);
    public static final ModifierTypeInfo OVERRIDE = create("override", 0, true, null, allowedElements(MethodContext.class));
    /**
     * webService and testMethod each add a shared context rule on top of the placement check.
     */
    public static final ModifierTypeInfo WEB_SERVICE = create("webService", 0, true, WebServiceContextRule.get(), METHODS_AND_FIELDS);
    public static final ModifierTypeInfo TEST_METHOD = create("testMethod", 0, true, TestContextRule.get(), allowedElements(MethodContext.class));
    public static final ModifierTypeInfo WITH_SHARING = create("withSharing", 0, true, null, allowedElements(TypeContext.class));
    public static final ModifierTypeInfo WITHOUT_SHARING = create("withoutSharing", 0, true, null, allowedElements(TypeContext.class));

    // Markers the compiler adds; never written in source.
    public static final ModifierTypeInfo HIDDEN = create("hidden", 0, false, null, ANYWHERE);
    /** Implied by an interface declaration, so that its class file is an interface. */
    public static final ModifierTypeInfo INTERFACE = create("interface", Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT, false, null, ANYWHERE);
    /**
     * bridge sets the JVM bridge and synthetic flags together.
     */
    public static final ModifierTypeInfo BRIDGE = create("bridge", Opcodes.ACC_BRIDGE | Opcodes.ACC_SYNTHETIC, false, null, ANYWHERE);
    /**
     * With flag 0 and emitting off, these markers appear neither in access flags nor in annotation
     * data.
     */
    public static final ModifierTypeInfo EXPLICIT_STATEMENT_EXECUTED = create("explicitStatementExecuted", 0, false, null, ANYWHERE);
    public static final ModifierTypeInfo LEGACY_DEFAULT_GETTER = create("legacyDefaultGetter", 0, false, null, ANYWHERE);
    public static final ModifierTypeInfo LEGACY_DEFAULT_SETTER = create("legacyDefaultSetter", 0, false, null, ANYWHERE);

    private ModifierTypeInfos() {}

    /**
     * Unlike the annotation helper, the context rule is one instance passed in directly, so the
     * same rule object goes into the group. setModifier still receives the built type.
     */
    private static ModifierTypeInfo create(String name, int opcode, boolean bytecodeVisible,
            AnnotationContextRule contextRule, AnnotationRule allowedElements) {
        return ModifierTypeInfo.builder()
                .setApexBytecodeName(name)
                .setOpcode(opcode)
                .setBytecodeVisible(bytecodeVisible)
                .setModifiers(NONE)
                .setRuleGroup(type -> AnnotationRuleGroup.builder()
                        .setModifier(type)
                        .addHardRules(allowedElements)
                        .setContextRule(contextRule)
                        .build())
                .buildResolved();
    }
}
