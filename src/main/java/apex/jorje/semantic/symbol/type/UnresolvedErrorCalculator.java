/*
 * Turns unresolved types into localized error messages built from I18nSupport labels. The list
 * form collects the messages of each unresolved element in order, while the single-type form
 * dispatches on the type's kind through a visitor. Generic types get checks of the base type, the
 * argument count, the nesting depth and each argument, recursing into this class for nested
 * unresolved types; every other kind yields one generic unresolved-type message.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnresolvedErrorCalculator {

    /**
     * Resolved elements contribute nothing, so an empty or all-resolved list gives an empty
     * result.
     */
    public static List<String> getErrors(List<TypeInfo> types) {
        List<String> errors = new ArrayList<>();
        for (TypeInfo type : types) {
            if (!type.isResolved()) {
                errors.addAll(getErrors(type));
            }
        }
        return errors;
    }

    public static List<String> getErrors(TypeInfo type) {
        // The type must be unresolved. The assert runs only with assertions enabled; otherwise a
        // resolved type is processed anyway.
        assert (!type.isResolved()) : "asking for unresolved errors on a resolved type";

        // Each call creates a new anonymous visitor; only GenericTypeInfo is overridden, so every
        // other kind ends in _default.
        return type.accept(new TypeInfoVisitor.Default<List<String>>() {
            @Override
            protected List<String> _default(TypeInfo type) {
                return Collections.singletonList(I18nSupport.getLabel("invalid.unresolved.type", type));
            }

            @Override
            public List<String> visit(GenericTypeInfo type) {
                // Without an unreified type, the message depends on placeholders: a type
                // containing placeholders is reported as unresolved by its Apex name, and any
                // other is reported as giving type arguments to its root unreified type.
                TypeInfo unreifiedType = type.getUnreifiedType();
                if (unreifiedType == null) {
                    return Collections.singletonList(
                            TypeInfoUtil.containsPlaceholders(type) ?
                                    I18nSupport.getLabel("invalid.unresolved.type", type.getApexName()) :
                                    I18nSupport.getLabel("type.arguments.for.non.parameterized.type",
                                            type.getRootUnreifiedType().getApexName()));
                }
                List<String> errors = new ArrayList<>();
                // An unresolved base is reported on its own, and its messages replace the argument
                // checks. A resolved base that declares arguments but is given none yields the
                // missing-arguments message.
                if (!unreifiedType.isResolved()) {
                    return getErrors(unreifiedType);
                } else if (type.getTypeArguments().isEmpty()) {
                    assert (!unreifiedType.getTypeArguments().isEmpty()) : "we created an unresolved type that was resolved";
                    errors.add(I18nSupport.getLabel("no.type.arguments.for.parameterized.type", type));
                    return errors;
                }

                // Example: a base declaring one argument but used with two reports the root name
                // with 1 and 2; a base declaring none reports that it takes no type arguments.
                int argumentCount = unreifiedType.getTypeArguments().size();
                if (argumentCount == 0) {
                    errors.add(I18nSupport.getLabel("type.arguments.for.non.parameterized.type",
                            type.getRootUnreifiedType().getApexName()));
                } else if (argumentCount != type.getTypeArguments().size()) {
                    errors.add(I18nSupport.getLabel(
                            "invalid.parameterized.type.count",
                            type.getRootUnreifiedType().getApexName(),
                            argumentCount,
                            type.getTypeArguments().size()));
                } else {
                    // size is safe, lets check recursively if the sizes are fine
                    int depth = GenericTypeInfoDepthCalculator.calculate(type);
                    // The depth check runs only when the counts match, and a too-deep type returns
                    // just that message, skipping the per-argument checks.
                    if (depth > GenericTypeInfo.MAX_SIZE) {
                        return Collections.singletonList(
                                I18nSupport.getLabel("parameterized.type.too.deep", type, depth));
                    }

                    // Each unresolved argument adds its own recursive errors, and a void argument,
                    // as in List<void>, adds an invalid-argument message on top.
                    for (TypeInfo argumentType : type.getTypeArguments()) {
                        if (!argumentType.isResolved()) {
                            errors.addAll(getErrors(argumentType));
                        }

                        if (TypeInfoEquivalence.isEquivalent(argumentType, TypeInfos.VOID)) {
                            errors.add(I18nSupport.getLabel("invalid.parameterized.type", TypeInfos.VOID));
                        }
                    }
                }
                // an unresolved type must produce at least one error
                assert (!errors.isEmpty()) : "we are not resolved but there were no errors";
                return errors;
            }

        });
    }

}
