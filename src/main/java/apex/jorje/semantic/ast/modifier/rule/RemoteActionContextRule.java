/*
 * Checks methods annotated as remote actions: a public method on a global component is an error,
 * and the parameter and return types are checked by two visitors handed to AnnotationRuleUtil.
 * Both visitors accept scalars, void, SObject, Object, concrete SObjects, and maps or collections
 * whose type arguments pass. They differ on standard types: a ConnectApi type needs a deserializer
 * as a parameter but a serializer as a return, and a wrapper type is always refused as a parameter
 * but accepted as a return when the evaluator reports a remote action for it. Field and class
 * contexts throw.
 */
package apex.jorje.semantic.ast.modifier.rule;

import apex.jorje.semantic.compiler.sfdc.AccessEvaluator;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.ScalarTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.WrapperTypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.services.I18nSupport;

public class RemoteActionContextRule implements AnnotationContextRule {
    private static final RemoteActionContextRule INSTANCE = new RemoteActionContextRule();

    private RemoteActionContextRule() {
    }

    public static RemoteActionContextRule get() {
        return INSTANCE;
    }

    public void validate(MethodContext context) {
        // The public-modifier error does not stop validation; the type checks below still run.
        if (context.getModifiers().has(ModifierTypeInfos.PUBLIC)
            && context.getSymbols().getAccessEvaluator().isGlobalComponent(context.getDefiningType())) {
            context.addNodeError(I18nSupport.getLabel("invalid.public.remote.action"));
        }

        AnnotationRuleUtil.validate(context, AnnotationTypeInfos.REMOTE_ACTION,
            new ParameterTypeVisitor(context.getSymbols().getAccessEvaluator()),
            new ReturnTypeVisitor(context.getSymbols().getAccessEvaluator()));
    }

    public void validate(FieldContext context) {
        throw new UnexpectedCodePathException();
    }

    public void validate(TypeContext context) {
        throw new UnexpectedCodePathException();
    }

    private static class ReturnTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final AccessEvaluator evaluator;

        private ReturnTypeVisitor(AccessEvaluator evaluator) {
            this.evaluator = evaluator;
        }

        protected Boolean _default(TypeInfo type) {
            return false;
        }

        public Boolean visit(StandardTypeInfo type) {
            // A standard type passes when it is either not a ConnectApi non-batch-result type or
            // has a serializer, and when it is either not a wrapper type or the evaluator reports
            // a remote action for it. A non-wrapper ConnectApi type with a serializer therefore
            // passes.
            return (!AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)
                || AnnotationRuleUtil.hasConnectSerializer(type)
            )
                && (evaluator.hasRemoteAction(type)
                || !(type instanceof WrapperTypeInfo)
            );
        }

        public Boolean visit(ScalarTypeInfo type) {
            // Object is accepted in addition to scalars, void and the SObject basic type.
            return type.getBasicType().isScalarOrVoid() || type.getBasicType() == BasicType.SOBJECT ||
                   type.getBasicType() == BasicType.OBJECT;
        }

        public Boolean visit(GenericTypeInfo type) {
            // Only maps and collections can pass, and their type arguments are then checked with
            // this same visitor through andArguments; any other generic type fails.
            return CollectionTypeInfoUtil.isMapOrCollection(type)
                && type.andArguments(this);
        }

        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }

        public Boolean visit(SObjectTypeInfo sobject) {
            return true;
        }
    }


    private static class ParameterTypeVisitor extends TypeInfoVisitor.Default<Boolean> {
        private final AccessEvaluator evaluator;

        private ParameterTypeVisitor(AccessEvaluator evaluator) {
            this.evaluator = evaluator;
        }

        protected Boolean _default(TypeInfo type) {
            return false;
        }

        public Boolean visit(StandardTypeInfo type) {
            // Wrapper types always fail as parameters, even those that would pass as return types;
            // ConnectApi non-batch-result types also need a deserializer.
            return (!AnnotationRuleUtil.isConnectApiAndNotBatchResult(type)
                || AnnotationRuleUtil.hasConnectDeserializer(evaluator, type)
            )
                && !(type instanceof WrapperTypeInfo);
        }

        public Boolean visit(ScalarTypeInfo type) {
            return type.getBasicType().isScalarOrVoid()
                || type.getBasicType() == BasicType.SOBJECT
                || type.getBasicType() == BasicType.OBJECT;
        }

        public Boolean visit(GenericTypeInfo type) {
            return CollectionTypeInfoUtil.isMapOrCollection(type)
                && type.andArguments(this);
        }

        public Boolean visit(InternalTypeInfo type) {
            throw new UnsupportedOperationException();
        }

        public Boolean visit(SObjectTypeInfo sobject) {
            return true;
        }
    }
}
