/*
 * Represents a method call. The receiver path is all but the last dotted name, the last name is
 * the method, and the arguments are child expressions. validate resolves the receiver and
 * arguments, builds a signature from the argument types and looks the method up. It then checks
 * visibility, API version, built-in validators and static or instance context, and sets the
 * expression type from the return type. emit picks a bytecode form from interceptors, proxies,
 * super calls or the receiver's basic type, and needs the method that validate stored.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.variable.VariableEmitLoadVisitor;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.InternalTypeInfo;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.WrapperTypeInfos;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.semantic.symbol.visibility.VisibleApiVersionUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class MethodCallExpression extends Expression {

    /**
     * emit checks these in this order. The first one whose shouldIntercept returns true emits the
     * whole call, and the normal path is skipped.
     */
    private static final List<MethodCallInterceptor> INTERCEPTORS = ImmutableList.of(
        new MethodCallInterceptors.AddError(),
        new MethodCallInterceptors.GetQueryLocator(),
        new MethodCallInterceptors.IsFuture(),
        new MethodCallInterceptors.IsUserGenericInterface()
    );

    /**
     * For code units at or below version 152, a getDmlFields call on an exception
     * is resolved as getDmlFieldNames.
     */
    private static final Signature GET_DML_FIELDS
            = SignatureFactory.create("getDmlFields", TypeInfos.VOID, TypeInfos.INTEGER);

    /**
     * The target of the getDmlFields rewrite in getSignature. It is built the same way, with a
     * VOID return and one Integer parameter.
     */
    private static final Signature GET_DML_FIELD_NAMES
            = SignatureFactory.create("getDmlFieldNames", TypeInfos.VOID, TypeInfos.INTEGER);

    private final List<Expression> inputParameters;
    private final Identifier name;
    /**
     * The receiver part of the call. For a.b.foo(x) it covers a.b; for a bare foo(x) its name list
     * is empty.
     */
    private final ReferenceExpression expression;

    /**
     * The resolved target. It stays null until validate finds it, and emit and getMethod both
     * depend on it.
     */
    private MethodInfo method;

    public MethodCallExpression(AstNode definingNode, Expr.MethodCallExpr expr) {
        super(definingNode);

        this.expression = new ReferenceExpression(this, ReferenceType.METHOD, expr.dottedExpr,
                expr.names.subList(0, expr.names.size() - 1), null);

        this.name = Iterables.getLast(expr.names);
        this.inputParameters = AstNodeFactory.createExpressions(this, expr.inputParameters);
    }

    /**
     * Only the root type is compared, so any list iterator (for example an iterator over
     * List<String>) is replaced by the internal SYSTEM_ITERATOR type. Every other type passes
     * through unchanged.
     */
    static TypeInfo convertReturnTypeForFastCall(TypeInfo type) {
        return TypeInfoEquivalence.isEquivalent(GenericTypeInfoUtil.getRootType(type), WrapperTypeInfos.SYSTEM_LIST_ITERATOR)
                ? InternalTypeInfos.SYSTEM_ITERATOR
                : type;
    }

    /**
     * The signature carries the actual argument types and a VOID return. It is swapped for
     * getDmlFieldNames only when three things hold: the code unit is at version 152 or lower, the
     * receiver is equivalent to Exception, and the call matches the getDmlFields(Integer) shape. A
     * newer unit keeps getDmlFields.
     */
    static Signature getSignature(TypeInfo definingType, TypeInfo expressionType, String name, List<TypeInfo> actualParameterTypes) {
        Signature signature = SignatureFactory.create(name, TypeInfos.VOID, actualParameterTypes);

        return Version.V152.isGreaterThanOrEqual(definingType.getCodeUnitDetails().getVersion())
                && TypeInfoEquivalence.isEquivalent(expressionType, TypeInfos.EXCEPTION)
                && GET_DML_FIELDS.equalsSignature(signature) ? GET_DML_FIELD_NAMES : signature;
    }

    public Identifier getNameUsed() {
        return name;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            // Only a symbol scope carries a resolver. Lazy declaration is therefore switched on
            // just around the receiver traversal and cleared before the arguments are visited.
            if (scope instanceof SymbolScope) {
                SymbolResolver symbols = ((SymbolScope) scope).getSymbols();
                symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration());
                expression.traverse(visitor, scope);
                symbols.variables().clearAllowLazyDeclaration();
            } else {
                expression.traverse(visitor, scope);
            }
            for (Expression actualParameter : inputParameters) {
                actualParameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        symbols.variables().setAllowLazyDeclaration(allowLazyDeclaration());
        // The finally block clears the flag even if receiver validation throws, so the setting
        // cannot carry into argument validation or into other nodes.
        try {
            expression.validate(symbols, scope);
        } finally {
            symbols.variables().clearAllowLazyDeclaration();
        }

        // Generate the signature
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        // Each argument is validated before its type is read. An invalid argument still adds its
        // type to the list, but the check below stops before lookup.
        for (Expression expression : inputParameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }
        List<TypeInfo> actualParameterTypes = builder.build();

        // Any invalid argument or receiver marks the whole call invalid and skips lookup, so no
        // not-found error is raised on top of an earlier failure.
        if (scope.getErrors().isInvalid(inputParameters, expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        Signature signature = getSignature(getDefiningType(), expression.getType(), name.value, actualParameterTypes);

        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(),
                expression.getContext(), expression.getType(), signature);

        // A failed lookup is recorded with the signature and receiver type in the message, and
        // validate returns with method still null.
        if (scope.getErrors().addIfError(this, result,
                    I18nSupplier.create("invalid.method.not.found", signature, expression.getType()))) {
            return;
        }

        method = result.get();

        List<String> visibilityErrors = MethodCallVisibility.calculate(getDefiningType(),
                symbols.getAccessEvaluator(), scope.isTestMethod(), method);

        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }

        // An API-version problem is recorded without returning, so the built-in validators still
        // run.
        scope.getErrors().addIfError(this, getLoc(), VisibleApiVersionUtil.checkApiVisible(symbols,
                getDefiningType(), method.getName(), method.getModifiers(), Member.Type.METHOD));

        for (BuiltInMethodValidator validator : method.getValidators()) {
            validator.validate(symbols, scope, this);
        }

        // Stops on version or validator errors so that the context checks below add no further
        // messages.
        if (scope.getErrors().isInvalid(this)) {
            return;
        }

        // Disallow calling a abstract method with super.
        if (method.getModifiers().has(ModifierTypeInfos.ABSTRACT)
                && ExpressionUtil.isSuperVariableExpression(expression.getDottedExpression())
                && VersionUtil.get(this).isGreaterThan(Version.V172)) {
            // Calling an abstract method through super is rejected only for code units newer than
            // version 172. Older units still compile such calls, and emit drops them.
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.abstract.method.call", method, expression.getType()));
        }
        // A static method reached through an object reference is rejected, and so is an instance
        // method reached through a type name.
        if (method.getModifiers().has(ModifierTypeInfos.STATIC)
                && expression.getContext() == IdentifierContext.OBJECT) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.static.method.context", method, expression.getType()));
        }
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && expression.getContext() == IdentifierContext.STATIC) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.non.static.method.context", method, expression.getType()));
        }
        // An unqualified instance call made from a static context is also rejected, for example
        // foo() inside a static method when foo is not static.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)
                && symbols.staticContext().get()
                && expression.getContext() == IdentifierContext.NONE) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.non.static.method.context", method, expression.getType()));
        }


        // Internal return types are resolved to concrete types relative to the defining type. All
        // other return types are used as declared.
        TypeInfo returnType = method.getReturnType().accept(new TypeInfoVisitor.Default<TypeInfo>() {
            @Override
            protected TypeInfo _default(TypeInfo type) {
                return type;
            }

            @Override
            public TypeInfo visit(InternalTypeInfo type) {
                return symbols.lookupTypeInfo(MethodCallExpression.this.getDefiningType(), type);
            }
        });

        setType(returnType);
    }

    @Override
    public void emit(Emitter emitter) {
        // The current setting is saved so it can be written back at the end of emit.
        boolean originalSuppressLocation = emitter.getSuppressLocation();

        // Suppress location info for System.debug calls.
        if (method.getName().equalsIgnoreCase("debug")
            && TypeInfoEquivalence.isEquivalent(InternalTypeInfos.SYSTEM, method.getDefiningType())) {
            emitter.setSuppressLocation(true);
        }

        // Try to intercept this method, and emit it differently, if so
        for (MethodCallInterceptor interceptor : INTERCEPTORS) {
            if (interceptor.shouldIntercept(this)) {
                interceptor.intercept(this, emitter);
                return;
            }
        }

        // Prepare the stack. It may have object references, field references, or be empty
        emitReferenceExpression(emitter);
        
        // Check for proxy methods
        MethodInfo proxy = emitter.getProxyMethodTable().get(getLoc(), getDefiningType(), expression.getType(), method);

        // If we had an empty stack, this is a <this> instance call. So we should push <this>
        if (expression.getContext() == IdentifierContext.NONE && !method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            // Local slot 0 holds this in an instance method, so an unqualified instance call loads
            // it as the receiver. Static calls and qualified calls skip this step.
            emitter.emitVar(name.loc, Opcodes.ALOAD, 0);
        }

        // The arguments are pushed after the receiver, in order, each converted to the matching
        // parameter type of the emit signature.
        emitParameters(emitter);

        // A proxy method from the emitter's table replaces the direct call, and its result may
        // still need converting from Object.
        if (proxy != null) {
            emitter.emit(name.loc, proxy.getAsmMethod());
            convertReturnTypeIfNecessary(emitter);
        } else if (TypeInfoUtil.isFastCallType(expression.getType())) {
            // A fast-call receiver is invoked against its root generic type, so a call on
            // List<String> targets the plain list type's bytecode method.
            emitter.emit(name.loc, method.getAsmMethodBuilder()
                    .setDefiningTypeAsBytecodeMethodName(GenericTypeInfoUtil.getRootType(method.getDefiningType()))
                    .build());
            // The conversion runs only when all of these hold: the value is used, the method
            // returns something, the declared return type is not Object, and the method is not
            // duck typed. A top-level call skips it because finishCall pops the result.
            if (!isTopLevel() && method.hasReturnValue()
                    && !TypeInfoEquivalence.isEquivalent(method.getReturnType(), TypeInfos.OBJECT)
                    && !method.isDuckTyped()) {
                // The other side is asking for an opaque Object ref
                // Since FastCalls return an actual type, we've got to convert them here
                emitter.push(Locations.NONE, convertReturnTypeForFastCall(method.getReturnType()).getBytecodeName());
                // The bytecode name pushed just above is passed to SystemMethods.convert, and the
                // Object it returns is then converted to the adjusted return type.
                emitter.emit(Locations.NONE, SystemMethods.convert());
                TypeConversion.emit(name.loc, emitter, TypeInfos.OBJECT, convertReturnTypeForFastCall(method.getReturnType()));
            }

        }
        else if (ExpressionUtil.isSuperVariableExpression(expression.getDottedExpression())) {
            // We are allowing hidden behavior when you call
            // super's abstract method by pretending the call isn't made.
            if (method.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
                // The receiver and each argument are popped, so a call with two arguments produces
                // three POPs. When the value is used and the method returns something, null is
                // pushed in place of the result.
                emitter.emit(name.loc, Opcodes.POP);
                for (int i = 0; i < getInputParameters().size(); i++) {
                    emitter.emit(name.loc, Opcodes.POP);
                }
                if (!isTopLevel() && method.hasReturnValue()) {
                    emitter.emit(name.loc, Opcodes.ACONST_NULL);
                }
                return;
            }
            // A non-abstract super call uses invokespecial, so the parent implementation runs
            // instead of dispatching virtually to an override.
            emitter.emit(name.loc, method.getAsmMethodBuilder().invokeSpecial().build());
        } else if(expression.getType().getBasicType() == BasicType.OBJECT) {
            // On a plain Object receiver, equals and hashCode (matched in any case) go through
            // SystemMethods helpers. Any other method uses its own bytecode method.
            if (method.getName().equalsIgnoreCase("equals")) {
                emitter.emit(name.loc, SystemMethods.equalsMethod());
            }
            else if (method.getName().equalsIgnoreCase("hashCode")) {
                emitter.emit(name.loc, SystemMethods.hashCodeMethod());
            }
            else {
                emitter.emit(name.loc, method.getAsmMethod());
            }
        } else if (expression.getType().getBasicType().isApexObject()) {
            // Profiling code is emitted before the call. Instance methods take the receiver
            // expression's type as their bytecode owner, while static methods keep their own
            // owner.
            method.getProfilingType().emit(emitter, this);

            AsmMethod asmMethod = !method.getModifiers().has(ModifierTypeInfos.STATIC)
                ? method.getAsmMethodBuilder()
                .setDefiningTypeAsBytecodeMethodName(expression.getType())
                .build()
                : method.getAsmMethod();

            emitter.emit(name.loc, asmMethod);

            convertReturnTypeIfNecessary(emitter);
        } else if (expression.getType().getBasicType() == BasicType.JAVA) {
            emitter.emit(name.loc, method.getAsmMethod());
        } else if(expression.getType().getBasicType() == BasicType.SOBJECT) {
            // SObject methods are mapped to static methods
            AsmMethod asmMethod = SObjectMethods.mapToStatic(method);

            // getInstance and getValues called with parameters are emitted with the method's full
            // signature instead of the static mapping.
            if((method.getName().equals("getInstance") || method.getName().equals("getValues"))
                    && !method.getParameters().isEmpty()) {
                emitter.emit(name.loc, method.getAsmMethodBuilder()
                        .setSignature(method.getSignature())
                        .build());

            } else {
                emitter.emit(name.loc, asmMethod);
            }

            // Ensure we've got back what we're expecting.
            TypeConversion.emitOrCheckCast(
                    name.loc,
                    emitter,
                    asmMethod.signature.getReturnType(),
                    method.getReturnType());
        } else {
            // Built-in methods are emitted through the mapper
            method.getProfilingType().emit(emitter, this);

            // The remaining receiver kinds are built-in types. After the profiling code,
            // BuiltInMethodMapper translates their calls.
            new BuiltInMethodMapper().emit(name.loc, emitter, method);
        }

        // Brings the stack into line with how the call's value is used.
        finishCall(emitter);

        emitter.setSuppressLocation(originalSuppressLocation);
    }

    @Override
    public Location getLoc() {
        return name.loc;
    }

    public String getMethodName() {
        return name.value;
    }

    void convertReturnTypeIfNecessary(Emitter emitter) {
        // Only a method flagged as needing conversion has its Object result converted to the
        // declared return type.
        if (method.needsReturnTypeConversion()) {
            TypeConversion.emit(name.loc, emitter, TypeInfos.OBJECT, method.getReturnType());
        }
    }

    /**
     * If this method is at the top level, its unused return value is popped.
     * If it is not and the method returns nothing, null is pushed as a stand-in for the expression value.
     */
    public void finishCall(Emitter emitter) {
        // For example, a statement foo(); on a method returning Integer pops that Integer, while a
        // void call used as a value gets null pushed so the expression still yields something.
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.POP);
        }

        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(name.loc, Opcodes.ACONST_NULL);
        }
    }

    void emitParameters(Emitter emitter) {
        // EqualPairIterator pairs each argument with the parameter type at the same position in
        // the emit signature. The conversion targets that signature's type, not the argument's own
        // type.
        for (Pair<Expression, TypeInfo> pair :
                EqualPairIterator.iterable(inputParameters, method.getEmitSignature().getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(name.loc, emitter, pair.left.getType(), pair.right);
        }
    }

    private boolean allowLazyDeclaration() {
        // Lazy declaration is allowed for code units at or below version 174
        return Version.V174.isGreaterThanOrEqual(VersionUtil.get(this));
    }

    public MethodInfo getMethod() {
        // Valid only after a successful validate. With assertions disabled, null is returned
        // instead of failing.
        assert method != null;
        return method;
    }

    public List<Expression> getInputParameters() {
        return inputParameters;
    }

    public void emitReferenceExpression(Emitter emitter) {
        boolean shouldReset = false;
        try {
            // The variable visitor is cleared only if this call installed it (shouldReset is
            // true). The clearing happens in finally, so an exception during emit does not leave
            // it set.
            shouldReset = emitter.setVariableVisitor(new VariableEmitLoadVisitor(this, emitter));
            expression.emit(emitter);
        } finally {
            if (shouldReset) {
                emitter.setVariableVisitor(null);
            }
        }
    }

    public ReferenceExpression getReferenceExpression() {
        return expression;
    }
}
