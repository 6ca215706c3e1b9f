/*
 * Wraps a method whose return and parameter types have been replaced with concrete ones, for use
 * inside a generic class. The signature, parameters, return type and defining type reflect those
 * substituted types. Everything tied to code generation stays with the original method. That
 * covers emit signature, bytecode method, mangled names and canonical name, and visitor dispatch
 * goes there too. needsReturnTypeConversion is computed once at construction by comparing the two
 * return types. MethodUtil uses getUnreifiedMethod to reach the original.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.member.MemberVisitor;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;

import java.util.List;
import java.util.Set;

/**
 * Found in situations where methods' type parameters are properly set (eg. inside a generic class).
 */
public class ReifiedMethodInfo implements MethodInfo {
    /**
     * The original method, returned by getUnreifiedMethod and MethodUtil.getUnreifiedMethod and
     * used for every delegated call.
     */
    private final MethodInfo unreifiedMethod;
    private final TypeInfo definingType; // represents the type this method belongs to
    private final TypeInfo returnType;
    private final List<Parameter> parameters;
    private final Signature signature;
    private final boolean needsReturnTypeConversion;

    public ReifiedMethodInfo(MethodInfo unreifiedMethod,
            TypeInfo returnType,
            List<Parameter> parameters,
            TypeInfo definingType) {
        this.unreifiedMethod = unreifiedMethod;
        this.returnType = returnType;
        this.parameters = parameters;
        this.definingType = definingType;
        // Built from the concrete types, so type checking and lookups see the reified parameter
        // and return types under the original method name.
        signature = new Signature(
                unreifiedMethod.getName(),
                definingType,
                returnType,
                Parameter.toType(parameters));
        // Fixed at construction; when both return types are equivalent, e.g. the same concrete
        // type on both sides, this is false and no cast is expected.
        needsReturnTypeConversion = !TypeInfoEquivalence.isEquivalent(returnType, unreifiedMethod.getReturnType());
    }

    @Override
    public Identifier getIdentifier() {
        return unreifiedMethod.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return returnType;
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        // Taken from the original method, so the emitted call matches the declared method rather
        // than the reified types.
        return unreifiedMethod.getEmitSignature();
    }

    @Override
    public InvocationType getInvocationType() {
        return unreifiedMethod.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return unreifiedMethod.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return unreifiedMethod.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return unreifiedMethod.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return unreifiedMethod.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return unreifiedMethod.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return unreifiedMethod.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        unreifiedMethod.setCanonicalName(canonicalName);
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return unreifiedMethod.getMethodInterfaces();
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // The interface set belongs to the original method and cannot be replaced through this
        // wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public Generated getGenerated() {
        return unreifiedMethod.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        return unreifiedMethod.hasReturnValue();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Both builder and built method come from the original, so bytecode names the original
        // defining type and ignores the reified signature.
        return unreifiedMethod.getAsmMethodBuilder();
    }

    @Override
    public AsmMethod getAsmMethod() {
        return unreifiedMethod.getAsmMethod();
    }

    @Override
    public String getMangledName() {
        return unreifiedMethod.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return unreifiedMethod.getMangledCanonicalName();
    }

    @Override
    public ProfilingType getProfilingType() {
        return unreifiedMethod.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return unreifiedMethod.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return unreifiedMethod.getValidators();
    }

    /**
     * If the method's return type is, for example, T, and the class is MyClass<X>, we would want to cast the result to X.
     *
     * @return true if the reified return type is not equivalent to the unreified one
     */
    @Override
    public boolean needsReturnTypeConversion() {
        return needsReturnTypeConversion;
    }

    @Override
    public String getName() {
        return unreifiedMethod.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return unreifiedMethod.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return unreifiedMethod.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // The visitor is dispatched on the original method, so it never receives this wrapper and
        // never sees the reified types.
        return unreifiedMethod.accept(visitor);
    }

    @Override
    public Location getLoc() {
        return unreifiedMethod.getLoc();
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }

    public MethodInfo getUnreifiedMethod() {
        return unreifiedMethod;
    }
}
