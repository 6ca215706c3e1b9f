/*
 * Holds interceptors that replace the normal bytecode for certain method calls with their own
 * instruction sequences. Each nested class pairs a shouldIntercept test on a MethodCallExpression
 * with an intercept method that writes the call through the Emitter. intercept depends on what the
 * test checked, such as the first argument being a SoqlExpression or the method carrying the
 * FUTURE annotation, so it must only run after the test returns true. Four kinds of call are
 * handled: Database.getQueryLocator with a SOQL argument, calls on a user generic interface,
 * future methods and built-in addError. All but the future interceptor end with finishCall.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.AnnotationParameter;
import apex.jorje.semantic.bcl.DatabaseMethods;
import apex.jorje.semantic.bcl.ExceptionMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.GenericCalledMethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.VariableVisitor;
import apex.jorje.semantic.symbol.type.AnnotationTypeInfos;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.ReifiedTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ExceptionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import org.objectweb.asm.Opcodes;

import java.util.List;

/**
 * Only a holder for the nested interceptors; the private constructor means it is never
 * instantiated.
 */
final class MethodCallInterceptors {
    private MethodCallInterceptors() {}

    /**
     * Matches a one-argument getQueryLocator defined on Database whose argument is a SOQL
     * expression, and emits a call to the string-map variant instead of the declared method.
     */
    static class GetQueryLocator implements MethodCallInterceptor {
        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            MethodInfo method = methodCall.getMethod();
            // The checks short-circuit in this order, so the input parameter is only read after
            // the method is known to take exactly one parameter.
            return method.getName().equals("getQueryLocator")
                && method.getParameters().size() == 1
                && TypeInfoEquivalence.isEquivalent(method.getDefiningType(), InternalTypeInfos.DATABASE)
                && methodCall.getInputParameters().get(0) instanceof SoqlExpression;
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            List<Expression> inputParameters = methodCall.getInputParameters();
            MethodInfo method = methodCall.getMethod();
            SoqlExpression soqlExpression = (SoqlExpression) inputParameters.get(0);

            // Operands are pushed as reference, then the SOQL's bind expression rather than the
            // SOQL value itself, then the profiling type; this is the operand order
            // getQueryLocatorWithStringMap receives.
            methodCall.emitReferenceExpression(emitter);
            soqlExpression.getBindExpression().emit(emitter);
            method.getProfilingType().emit(emitter, methodCall);
            emitter.emit(methodCall.getLoc(), DatabaseMethods.getQueryLocatorWithStringMap());
            methodCall.finishCall(emitter);
        }
    }

    /**
     * Applies when the receiver's static type is a user generic interface; the call goes through a
     * GenericCalledMethodInfo wrapper, or through a proxy from the emitter's proxy table when one
     * exists.
     */
    static class IsUserGenericInterface implements MethodCallInterceptor {
        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            return GenericTypeInfoUtil.isUserGenericInterface(
                methodCall.getReferenceExpression().getType());
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();
            MethodInfo genericMethod = new GenericCalledMethodInfo(method);

            methodCall.emitReferenceExpression(emitter);
            // The proxy lookup is keyed by location, calling type, receiver type and the wrapped
            // method, and may return null.
            MethodInfo proxy = emitter.getProxyMethodTable().get(
                methodCall.getLoc(),
                methodCall.getDefiningType(),
                methodCall.getReferenceExpression().getType(),
                genericMethod);

            boolean isStatic = method.getModifiers().has(ModifierTypeInfos.STATIC);
            // A non-static call whose reference has context NONE has no receiver pushed yet, so
            // local slot 0 is loaded as the target before the arguments.
            if (methodCall.getReferenceExpression().getContext() == IdentifierContext.NONE
                && !isStatic) {
                emitter.emitVar(methodCall.getLoc(), Opcodes.ALOAD, 0);
            }

            methodCall.emitParameters(emitter);

            // Call the proxy method when there is one, otherwise the generic method
            emitter.emit(methodCall.getLoc(), proxy != null ? proxy.getAsmMethod() : genericMethod.getAsmMethod());

            if (genericMethod.hasReturnValue()) {
                methodCall.convertReturnTypeIfNecessary(emitter);
            }

            methodCall.convertReturnTypeIfNecessary(emitter);
            methodCall.finishCall(emitter);
        }
    }

    /**
     * A call to a method annotated FUTURE is not invoked directly; scheduleFuture receives the
     * defining type's bytecode name, the method name, the limits string or null, a boxed delay, a
     * list of argument values and a list of parameter type names.
     */
    static class IsFuture implements MethodCallInterceptor {
        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            MethodInfo method = methodCall.getMethod();
            return method.getModifiers().has(AnnotationTypeInfos.FUTURE);
        }

        /**
         * Arguments are paired with the emit signature's parameter types; each is converted to its
         * declared type before being added to the list.
         */
        private void emitParameterValues(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();
            // this just creates a list of parameter value objects
            emitter.emitType(methodCall.getLoc(), Opcodes.NEW, ReifiedTypeInfos.OBJECT_LIST);
            emitter.emit(methodCall.getLoc(), Opcodes.DUP);
            emitter.emit(methodCall.getLoc(), ObjectMethods.constructor(ReifiedTypeInfos.OBJECT_LIST));

            for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(
                methodCall.getInputParameters(),
                method.getEmitSignature().getParameterTypes())) {
                // DUP keeps the list on the stack, because each addNoReturn call consumes one list
                // reference.
                emitter.emit(methodCall.getLoc(), Opcodes.DUP);
                pair.left.emit(emitter);
                TypeConversion.emit(methodCall.getLoc(), emitter, pair.left.getType(), pair.right);
                emitter.emit(methodCall.getLoc(), ListMethods.addNoReturn(ReifiedTypeInfos.OBJECT_LIST));
            }
        }

        /**
         * The names are the declared parameters' Apex names, in declaration order, so they line up
         * with the values built by emitParameterValues.
         */
        private void emitParameterTypes(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();
            // this just creates a list of parameter type names
            emitter.emitType(methodCall.getLoc(), Opcodes.NEW, ReifiedTypeInfos.OBJECT_LIST);
            emitter.emit(methodCall.getLoc(), Opcodes.DUP);
            emitter.emit(methodCall.getLoc(), ObjectMethods.constructor(ReifiedTypeInfos.OBJECT_LIST));

            for (Parameter parameter : method.getParameters()) {
                emitter.emit(methodCall.getLoc(), Opcodes.DUP);
                emitter.push(methodCall.getLoc(), parameter.getType().getApexName());
                emitter.emit(methodCall.getLoc(), ListMethods.addNoReturn(ReifiedTypeInfos.OBJECT_LIST));
            }
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            MethodInfo method = methodCall.getMethod();

            // The push order here is the argument order of scheduleFuture, so emitParameterValues
            // must run before emitParameterTypes.
            emitter.push(methodCall.getLoc(), method.getDefiningType().getBytecodeName());
            emitter.push(methodCall.getLoc(), method.getName());

            // push null when no limits are given
            AnnotationParameter limit = method.getModifiers().get(AnnotationTypeInfos.FUTURE).getParameter("limits");
            emitter.push(methodCall.getLoc(), limit == null ? null : limit.getStringValue());

            // boxed delay, 0 when none is given
            AnnotationParameter delay = method.getModifiers().get(AnnotationTypeInfos.FUTURE).getParameter("delay");
            // A FUTURE annotation with no delay parameter pushes 0; one with delay 5 pushes 5.
            // Either way the int is then boxed as an Integer.
            emitter.push(methodCall.getLoc(), delay == null ? 0 : delay.getIntegerValue().intValue());
            emitter.box(TypeInfos.INTEGER);

            emitParameterValues(methodCall, emitter);
            emitParameterTypes(methodCall, emitter);

            // Unlike the other interceptors, no finishCall follows the scheduling call.
            emitter.emit(methodCall.getLoc(), SystemMethods.scheduleFuture());
        }
    }

    /**
     * Matches any built-in method named addError, whatever type defines it.
     */
    static class AddError implements MethodCallInterceptor {
        @Override
        public boolean shouldIntercept(MethodCallExpression methodCall) {
            MethodInfo method = methodCall.getMethod();
            return method.getGenerated() == Generated.BUILT_IN
                && method.getName().equals("addError");
        }

        @Override
        public void intercept(MethodCallExpression methodCall, Emitter emitter) {
            ReferenceExpression reference = methodCall.getReferenceExpression();
            Location loc = methodCall.getLoc();
            // A reference with no variables, or one whose type is an SObject, is emitted in full
            // and duplicated, so a copy of the receiver stays beneath the message.
            if (reference.getVariables().isEmpty() || reference.getType().getBasicType() == BasicType.SOBJECT) {

                methodCall.emitReferenceExpression(emitter);
                emitter.emit(loc, Opcodes.DUP);
            } else {
                // Otherwise every context has emitLast cleared before the reference is emitted,
                // and no DUP is added in this branch.
                for (VariableVisitor.Context context : reference.getContexts()) {
                    context.emitLast = false;
                }

                methodCall.emitReferenceExpression(emitter);
            }

            List<Expression> inputParameters = methodCall.getInputParameters();

            inputParameters.get(0).emit(emitter);

            TypeInfo firstParameterType = inputParameters.get(0).getType();
            // An exception argument is replaced by its message; any other type is converted to
            // String, so addError(e) pushes e.getMessage().
            if (ExceptionTypeInfoUtil.isException(emitter.getType(), firstParameterType)) {
                emitter.emit(loc, ExceptionMethods.getMessage());
            } else {
                TypeConversion.emit(loc, emitter, firstParameterType, TypeInfos.STRING);
            }

            // Only the first two arguments are read: with exactly two, the second is pushed and
            // addErrorTwo is called, otherwise addErrorOne.
            if (inputParameters.size() == 2) {
                inputParameters.get(1).emit(emitter);
                emitter.emit(loc,
                    SObjectMethods.addErrorTwo()
                );
            } else {
                emitter.emit(loc, SObjectMethods.addErrorOne());
            }

            methodCall.finishCall(emitter);
        }
    }
}
