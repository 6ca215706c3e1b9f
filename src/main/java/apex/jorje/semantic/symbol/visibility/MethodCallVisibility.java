/*
 * Decides whether a method call from a referencing type may reach the target method, and returns
 * localized error messages explaining why not. An empty list means the call is visible. The
 * SfdcOnly check runs first and can return an empty list early for generated constructors of
 * SfdcOnly types when the referencing unit's version is below V186. Next, the private API,
 * certified-apex and access-modifier checks from Visibility can stop the call with one message.
 * Only when all of these pass are the return and parameter types checked, and each failing type
 * adds its own message.
 */
package apex.jorje.semantic.symbol.visibility;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MethodCallVisibility {

    // Parameter and return types are all checked so that every visibility problem is reported
    public static List<String> calculate(TypeInfo referencingType,
                                         AccessEvaluator accessEvaluator,
                                         boolean isReferencedFromTestMethod,
                                         MethodInfo method) {

        // The list is mutable and is handed back to the caller as is.
        List<String> errorMessages = new ArrayList<>();

        // Check if visible to external calls
        boolean isSfdcOnlyVisible =
                Visibility.isMemberSfdcOnlyVisible(
                        accessEvaluator,
                        referencingType,
                        method.getDefiningType(),
                        method.getModifiers(),
                        method.getJavaSfdcOnlyAnnotation());

        // Non-user constructors of SfdcOnly types are treated specially
        if (!isSfdcOnlyVisible) {
            // This branch applies only to constructors that are not user-written (Generated other
            // than USER) on a type annotated SfdcOnly; user constructors fall through to the
            // normal error below.
            if (method.isConstructor()
                    && method.getDefiningType().getModifiers().has(AnnotationTypeInfos.SFDC_ONLY)
                    && method.getGenerated() != Generated.USER) {

                // For versions before 186, these constructor calls are dropped without errors
                boolean isTargetVersionLessThan186 = referencingType.getCodeUnitDetails().getVersion().isLessThan(Version.V186);

                if (isTargetVersionLessThan186) {
                    // An empty list means no error at all, even though isSfdcOnlyVisible is false;
                    // at V186 and later the code falls through to the check below and reports
                    // method.not.visible.
                    return Collections.emptyList();
                }
            }
        }

        // The four checks short-circuit in order, so the first one that fails stops the rest;
        // whichever one fails, the same single method.not.visible message is returned and no
        // parameter or return type is inspected.
        if (!isSfdcOnlyVisible
                || !Visibility.isMethodPrivateApiVisible(accessEvaluator, method.getModifiers(), method.getDefiningType().getModifiers())
                || !Visibility.isMethodAllowCertifiedApexVisible(accessEvaluator, method.getModifiers(), method.getDefiningType().getModifiers())
                || !Visibility.isMemberVisible(accessEvaluator, referencingType, method, isReferencedFromTestMethod)) {
            errorMessages.add(I18nSupport.getLabel("method.not.visible", new Object[]{method}));
            return errorMessages;
        }

        // For a method whose defining type is not an Apex object, no types are checked, so once
        // the checks above pass the result is an empty list.
        if (shouldCheckParamsAndReturnTypes(method)) {

            // The return type uses the implicit-reference variant, which accepts a HIDDEN type,
            // while parameter types below use the plain check, which rejects HIDDEN; generic type
            // arguments are not checked for either.
            if (!Visibility.isTypeVisibleInImplicitReference(accessEvaluator, referencingType, method.getReturnType(), isReferencedFromTestMethod, Visibility.CheckGenericTypeArguments.NO)) {
                errorMessages.add(I18nSupport.getLabel("method.return.type.not.visible", new Object[]{method.getReturnType(), method.getSignature()}));
            }
            // Each invisible parameter type adds a separate message, so a method with two
            // invisible parameter types and an invisible return type yields three entries.
            for (TypeInfo typeToCheck : method.getParameterTypes()) {
                if (!Visibility.isTypeVisible(accessEvaluator, referencingType, typeToCheck, isReferencedFromTestMethod, Visibility.CheckGenericTypeArguments.NO)) {
                    errorMessages.add(I18nSupport.getLabel("method.parameter.type.not.visible", new Object[]{typeToCheck, method.getSignature()}));
                }
            }
        }

        return errorMessages;
    }

    private static boolean shouldCheckParamsAndReturnTypes(MethodInfo method) {

        // Only methods defined on Apex objects have their parameter and return types checked
        return method.getDefiningType().getBasicType().isApexObject();
    }
}
