package apex.jorje.semantic.ast.modifier;

import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;

/**
 * Reads the SfdcOnly annotation of a member: present it is enabled, unless its value is false,
 * which disables it explicitly.
 */
public final class StandardAnnotationsUtil {
    private StandardAnnotationsUtil() {
    }

    public static boolean isSfdcOnlyEnabled(ModifierGroup modifiers) {
        // A bare annotation, or one whose value has no property, gives null, which counts as
        // enabled. This method and the next one are never both true, and both are false without
        // the annotation.
        return modifiers.has(AnnotationTypeInfos.SFDC_ONLY) && !Boolean.FALSE.equals(sfdcOnlyValue(modifiers));
    }

    public static boolean isSfdcOnlyExplicitlyDisabled(ModifierGroup modifiers) {
        return modifiers.has(AnnotationTypeInfos.SFDC_ONLY) && Boolean.FALSE.equals(sfdcOnlyValue(modifiers));
    }

    private static Boolean sfdcOnlyValue(ModifierGroup modifiers) {
        // Both callers check has() first, so the annotation is always present when this runs.
        AnnotationParameter value = modifiers.get(AnnotationTypeInfos.SFDC_ONLY).getParameter(Annotation.VALUE);
        return value == null || value.getProperty() == null ? null : value.getBooleanValue();
    }
}
