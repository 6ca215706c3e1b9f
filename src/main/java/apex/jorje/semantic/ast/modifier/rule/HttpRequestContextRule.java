/*
 * Validates the parameter and return types of methods that carry one of the HTTP verb annotations.
 * validate(MethodContext) seeds a per-call map of type decisions, rejects parameters on GET and
 * DELETE methods for newer versions, and otherwise hands two ContextRuleVisitor instances, one per
 * Mode, to AnnotationRuleUtil. Both visitors share that map, so a standard type is judged once and
 * the answer is reused for the other position. ConnectApi types are the exception: their answer
 * depends on the mode and is never stored. Field and class contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierOrAnnotationTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HttpRequestContextRule implements AnnotationContextRule {
    /**
     * The HTTP annotation this rule enforces; it is passed to AnnotationRuleUtil and named in the
     * parameter error.
     */
    private final ModifierOrAnnotationTypeInfo modifier;

    public HttpRequestContextRule(ModifierOrAnnotationTypeInfo modifier) {
        // Only the five HTTP verb annotations are accepted, and this check runs only when Java
        // assertions are enabled.
        assert modifier == AnnotationTypeInfos.HTTP_DELETE
            || modifier == AnnotationTypeInfos.HTTP_GET
            || modifier == AnnotationTypeInfos.HTTP_PATCH
            || modifier == AnnotationTypeInfos.HTTP_POST
            || modifier == AnnotationTypeInfos.HTTP_PUT;

        this.modifier = modifier;
    }

    @Override
    public void validate(MethodContext context) {
        MethodInfo method = context.getMethodInfo();
        // Type decisions shared by both visitors for this one method; it is created per call, so
        // decisions never carry over between methods.
        Map<TypeInfo, Boolean> isHttpAllowed = new HashMap<>();

        // RestRequest and RestResponse are always allowed here
        if (Version.V174.isLessThanOrEqual(context.getVersion())) {
            // Seeding these two types with true makes visitStandard return at once for them,
            // without walking their fields.
            TypeInfo restRequest = context.getSymbols().lookupTypeInfo(
                    context.getDefiningType(),
                    InternalTypeInfos.SYSTEM_REST_REQUEST
            );
            TypeInfo restResponse = context.getSymbols().lookupTypeInfo(
                    context.getDefiningType(),
                    InternalTypeInfos.SYSTEM_REST_RESPONSE
            );
            isHttpAllowed.put(restRequest, true);
            isHttpAllowed.put(restResponse, true);
        }

        // From V176 on, a GET or DELETE method with any parameter gets one error and none of its
        // types are checked. Below V176, or for other verbs, the visitors run.
        if (method.getModifiers().some(AnnotationTypeInfos.HTTP_GET, AnnotationTypeInfos.HTTP_DELETE)
        && !method.getParameters().isEmpty()
        && Version.V176.isLessThanOrEqual(context.getVersion())) {
            context.addNodeError(I18nSupport.getLabel("invalid.method.with.parameters", modifier));
        } else {
            TypeInfoVisitor<Boolean> parameterVisitor = new ContextRuleVisitor(
                context.getSymbols().getAccessEvaluator(),
                isHttpAllowed,
                Mode.PARAMETER
            );
            TypeInfoVisitor<Boolean> returnVisitor = new ContextRuleVisitor(
                context.getSymbols().getAccessEvaluator(),
                isHttpAllowed,
                Mode.RETURN_TYPE
            );
            AnnotationRuleUtil.validate(context, modifier, parameterVisitor, returnVisitor);
        }
    }

    @Override
    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }


    /**
     * Selects whether a ConnectApi type must have a deserializer (PARAMETER) or a serializer
     * (RETURN_TYPE).
     */
    private enum Mode {
        PARAMETER,
        RETURN_TYPE
    }

    private static class GetAndDeleteContextRuleVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final Set<TypeInfo> allowedTypes;

        private GetAndDeleteContextRuleVisitor(Set<TypeInfo> allowedTypes) {
            this.allowedTypes =  allowedTypes;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            return allowedTypes.contains(type);
        }

    }

    // checks whether a type may be used as a parameter or return type of an http method

    private static class ContextRuleVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final AccessEvaluator evaluator;
        private final Map<TypeInfo, Boolean> isHttpAllowed;
        private final Mode mode;
        /**
         * Types entered during this visitor's walks, used to stop recursion through
         * self-referencing or mutually referencing types; it belongs to one visitor and is never
         * cleared.
         */
        private final Set<TypeInfo> visited;

        public ContextRuleVisitor(AccessEvaluator evaluator,
                                  Map<TypeInfo, Boolean> isHttpAllowed,
                                  Mode mode) {
            this.evaluator = evaluator;
            this.isHttpAllowed = isHttpAllowed;
            this.mode = mode;
            this.visited = new HashSet<>();
        }

        /**
         * Judges a class-like type in order: the cached answer, then the ConnectApi annotation
         * rule, then the reserved-namespace check, then a walk over its fields. Every path except
         * the ConnectApi one and the recursion cutoff records its answer in the shared map.
         */
        private Boolean visitStandard(TypeInfo type) {
            Boolean hasValue = isHttpAllowed.get(type);

            // already decided for this type
            if (hasValue != null) {
                return hasValue;
            }
            // if its already been visited from a parent
            // break the recursion
            if (visited.contains(type)) {
                // A type whose check is still in progress is treated as allowed, so a type A with
                // a field of type A does not loop; A's real answer comes from the outer call that
                // is still walking its fields.
                return true;
            }
            visited.add(type);

            // handle serializer and deserializer
            if (AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)) {
                // ConnectApi types other than batch results pass only with the annotation for the
                // current mode. Their result is not cached, because the same type can pass as a
                // return type through a serializer and still fail as a parameter without a
                // deserializer.
                boolean hasAnnotation;
                switch(mode) {
                    case PARAMETER:
                        hasAnnotation = AnnotationRuleUtil.hasConnectDeserializer(evaluator, type);
                        break;
                    case RETURN_TYPE:
                        hasAnnotation = AnnotationRuleUtil.hasConnectSerializer(type);
                        break;
                    default:
                        throw new UnexpectedCodePathException();
                }
                return hasAnnotation;
            }

            // types in reserved namespaces are not allowed
            if (evaluator.isReservedNamespace(type.getNamespace(), true)) {
                isHttpAllowed.put(type, false);
                return false;
            }

            // Everything else
            for(FieldInfo field : type.fields().all()) {
                // Static or transient fields are skipped. Every other field type must itself pass,
                // and the first one that fails marks the whole type as disallowed.
                if (!field.getModifiers().none(ModifierTypeInfos.STATIC, ModifierTypeInfos.TRANSIENT)) {
                    continue;
                }
                else if (!field.getType().accept(this)) {
                    isHttpAllowed.put(type, false);
                    return false;
                }
            }

            isHttpAllowed.put(type, true);
            return true;
        }

        @Override
        protected Boolean _default(TypeInfo type) {
            // Any type kind without its own visit method is rejected.
            return false;
        }

        @Override
        public Boolean visit(StandardTypeInfo type) {
            return visitStandard(type);
        }

        @Override
        public Boolean visit(ScalarTypeInfo type) {
            // Scalars, void and the SObject basic type are accepted.
            return type.getBasicType().isScalarOrVoid()
                    || type.getBasicType() == BasicType.SOBJECT;
        }

        /**
         * Lists follow their element type. A map needs a key whose basic type is STRING and a
         * value type that passes, so a map keyed by Integer fails. Sets always fail. Any other
         * generic passes only if its root type passes visitStandard and every type argument
         * passes.
         */
        @Override
        public Boolean visit(GenericTypeInfo type) {
            // handle list
            if (CollectionTypeInfoUtil.isList(type)) {
                // A list of lists of an allowed type passes through two nested recursive calls.
                return CollectionTypeInfoUtil.getElementType(type).accept(this);
            }
            // handle map
            else if (CollectionTypeInfoUtil.isMap(type)) {
                // http rest does not allow maps whose keys are anything besides string
                return CollectionTypeInfoUtil.getKeyType(type).getBasicType() == BasicType.STRING
                        && CollectionTypeInfoUtil.getValueType(type).accept(this);
            }
            // everything else
            return !CollectionTypeInfoUtil.isSet(type)
                    && visitStandard(type.getRootUnreifiedType())
                    && MoreIterables.ensureNone(type.getTypeArguments(),
                        (argumentType) -> !argumentType.accept(this));
        }

        @Override
        public Boolean visit(SObjectTypeInfo type) {
            // Concrete SObject types are always accepted.
            return true;
        }
    }
}
