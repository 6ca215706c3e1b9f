/*
 * Decides whether a member tagged with the visible-API-version annotation may be referenced from a
 * type, by checking the referencing type's code unit version against the annotation's optional
 * minimum and maximum bounds. Untagged members and types that pass skipVersionCheck bypass the
 * check; a violated bound returns an error result with a localized message, and anything else
 * returns an empty result.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierOrAnnotation;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.text.DecimalFormat;

public final class VisibleApiVersionUtil {

    /**
     * Prints bounds with one fractional digit, so an external version of 45 shows as 45.0.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#.0");

    /**
     * Checks whether the referencing type can see the element with the
     * visible api version tag
     *
     * @param referencingType   the type trying to reference the member
     * @param targetModifiers   the group of modifiers for the member in questions
     * @return an empty result if visible, or an error message of why not.
     */
    public static Result<Void> checkApiVisible(
            SymbolResolver symbols,
            TypeInfo referencingType,
            String memberName,
            ModifierGroup targetModifiers,
            Member.Type type
    ) {
        // No annotation means the member has no version limits, so it is visible.
        ModifierOrAnnotation annotation = targetModifiers.get(AnnotationTypeInfos.VISIBLE_API_VERSION);
        if (annotation == null) {
            return VoidResult.of();
        }

        Version version = referencingType.getCodeUnitDetails().getVersion();

        // The check is skipped when the referencing code unit reports isTrusted, when its
        // namespace is an accessible system namespace, or when either of the access evaluator's
        // remaining flags is set.
        if (skipVersionCheck(symbols, referencingType)) {
            return VoidResult.of();
        }

        AnnotationParameter minApiParameter = annotation.getParameter("minApiVersion");
        if (minApiParameter != null) {
            // With asserts enabled, the member kind must be one that can be named in the message.
            assert type != Member.Type.NONE && type != Member.Type.LOCAL;
            int minApi = minApiParameter.getIntegerValue();
            Version minApiVersion = Version.fromInternal(minApi);
            // The minimum is inclusive: a referencing version equal to minApiVersion passes, and
            // only a strictly lower one fails.
            if (version.isLessThan(minApiVersion)) {
                return Result.error(I18nSupport.getLabel(
                        "not.visible.min.version",
                        type.getNameForMessage(),
                        memberName,
                        NUMBER_FORMAT.format(minApiVersion.getExternal())
                ));
            }
        }

        // The maximum is checked after the minimum, so when both bounds fail, the minimum's error
        // is the one returned.
        AnnotationParameter maxApiParameter = annotation.getParameter("maxApiVersion");
        if (maxApiParameter != null) {
            assert type != Member.Type.NONE && type != Member.Type.LOCAL;
            int maxApi = maxApiParameter.getIntegerValue();
            Version maxApiVersion = Version.fromInternal(maxApi);
            // The maximum is inclusive as well; only a strictly higher referencing version is
            // rejected.
            if (version.isGreaterThan(maxApiVersion)) {
                return Result.error(I18nSupport.getLabel(
                        "not.visible.max.version",
                        type.getNameForMessage(),
                        memberName,
                        NUMBER_FORMAT.format(maxApiVersion.getExternal())
                ));
            }
        }

        return VoidResult.of();
    }

    private static boolean skipVersionCheck(
            SymbolResolver symbols,
            TypeInfo referencingType
    ) {
        return referencingType.getCodeUnitDetails().isTrusted()
                || symbols.getAccessEvaluator().isAccessibleSystemNamespace(referencingType.getNamespace())
                || symbols.getAccessEvaluator().isSfdc()
                || symbols.getAccessEvaluator().hasInternalSfdc();
    }
}
