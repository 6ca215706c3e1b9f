/*
 * Shared type checks for list and map expressions. validateCollection records resolution errors
 * for the given types and then checks that each type is visible from the referencing type.
 * validateList and validateMap run validateCollection first. They apply the SObject version rule
 * only when it passes. Errors are recorded on the supplied node, and the boolean result tells the
 * caller whether validation passed.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

class CollectionExpressionUtils {

    public static boolean validateCollection(
            TypeInfo referencingType,
            List<TypeInfo> typesToCheck,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {
        // Resolution errors go to markInvalid unconditionally and do not change the return value.
        // Only visibility failures make this method return false.
        List<String> unresolvedErrors = UnresolvedErrorCalculator.getErrors(typesToCheck);
        validationScope.getErrors().markInvalid(nodeToAddErrorsTo, unresolvedErrors);

        List<String> errors = new ArrayList<>();
        // Each type is checked on its own, so two invisible types produce two messages in a single
        // markInvalid call.
        for (TypeInfo type : typesToCheck) {
            if (!Visibility.isTypeVisible(validationScope.getSymbols().getAccessEvaluator(), referencingType, type,
                            validationScope.isTestMethod(), Visibility.CheckGenericTypeArguments.YES)) {
                errors.add(I18nSupport.getLabel("type.not.visible", type.getApexName()));
            }
        }

        if (!errors.isEmpty()) {
            validationScope.getErrors().markInvalid(nodeToAddErrorsTo, errors);
            return false;
        }

        return true;
    }

    public static boolean validateMap(
            TypeInfo referencingType,
            TypeInfo keyType,
            TypeInfo valueType,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {
        // The key and value types are validated together as one two-element list.
        if (!validateCollection(referencingType, Lists.newArrayList(keyType, valueType), validationScope,
                        nodeToAddErrorsTo)) {
            return false;
        }

        // Only the value type is checked against the SObject rule; the key type is not.
        return validateTypeIsNotSObjectBeforeV164(valueType, referencingType, validationScope, nodeToAddErrorsTo,
                        I18nSupport.getLabel("invalid.sobject.map"));
    }

    public static boolean validateList(
            TypeInfo referencingType,
            TypeInfo elementType,
            ValidationScope validationScope,
            AstNode nodeToAddErrorsTo) {
        if (!validateCollection(referencingType, ImmutableList.of(elementType), validationScope, nodeToAddErrorsTo)) {
            return false;
        }

        return validateTypeIsNotSObjectBeforeV164(elementType, referencingType, validationScope, nodeToAddErrorsTo,
                        I18nSupport.getLabel("invalid.sobject.list"));
    }

    /**
     * `SObject`-typed lists and maps are rejected in code units older than v164.
     */
    private static boolean validateTypeIsNotSObjectBeforeV164(
            TypeInfo type,
            TypeInfo referencingType,
            ValidationScope errorsScope,
            AstNode nodeToAddErrorsTo,
            String errorMessage) {
        // Example: a type equivalent to SObject in a code unit whose version is below V164 is
        // rejected. At V164 or above, the check passes.
        if (TypeInfoEquivalence.isEquivalent(type, TypeInfos.SOBJECT) &&
                        Version.V164.isGreaterThan(referencingType.getCodeUnitDetails().getVersion())) {
            errorsScope.getErrors().markInvalid(nodeToAddErrorsTo, errorMessage);
            return false;
        }

        return true;
    }

}
