/*
 * Presents an existing MethodInfo as if it were declared on a different type, the caller type. The
 * proxy's signature and defining type use the caller type. Nearly every other property is read
 * straight from the wrapped method. Bytecode emission targets the caller type, using the wrapped
 * method's mangled canonical name and the emit signature chosen at construction.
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

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Set;

public class ProxyMethodInfo implements MethodInfo {
    private final MethodInfo methodInfo;
    /**
     * Reported as the defining type and used as the owner when the bytecode method is built.
     */
    private final TypeInfo callerType;
    private final Signature signature;
    private final Signature emitSignature;

    public ProxyMethodInfo(final TypeInfo callerType, final MethodInfo methodInfo) {
        this.callerType = callerType;
        this.methodInfo = methodInfo;
        // Same name, return and parameter types as the wrapped method, but with callerType as
        // defining type; Signature.equals ignores the defining type, so this still equals the
        // wrapped method's signature when its types match.
        this.signature = new Signature(methodInfo.getName(),
                callerType,
                methodInfo.getReturnType(),
                methodInfo.getParameterTypes());
        // Uses the wrapped method's own emit signature when it has one, otherwise the proxy
        // signature built above.
        this.emitSignature = MoreObjects
                .firstNonNull(methodInfo.getEmitSignature(), signature);
    }

    @Override
    public Identifier getIdentifier() {
        return methodInfo.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        // Parameter types come from the signature built above, which were copied from the wrapped
        // method's parameter types at construction.
        return signature.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return methodInfo.getReturnType();
    }

    @Override
    public Signature getSignature() {
        return signature;
    }

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return methodInfo.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return methodInfo.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return methodInfo.getParameters();
    }

    @Override
    public boolean isConstructor() {
        return methodInfo.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return methodInfo.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return methodInfo.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return methodInfo.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return methodInfo.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        methodInfo.setCanonicalName(canonicalName);
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return methodInfo.getMethodInterfaces();
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        // A proxy cannot be given its own interface set; getMethodInterfaces only reflects the
        // wrapped method's.
        throw new UnsupportedOperationException();
    }

    @Override
    public Generated getGenerated() {
        return methodInfo.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        return methodInfo.hasReturnValue();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // The owner is the caller type while the function name is the wrapped method's mangled
        // canonical name, so the call is emitted against the caller type using the original
        // method's name.
        return AsmMethod.builder()
                .invoke(getInvocationType())
                .setDefiningTypeAsBytecodeMethodName(getDefiningType())
                .setFunction(getMangledCanonicalName())
                .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        return getAsmMethodBuilder().build();
    }

    @Override
    public String getMangledName() {
        return methodInfo.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return methodInfo.getMangledCanonicalName();
    }

    @Override
    public ProfilingType getProfilingType() {
        return methodInfo.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return methodInfo.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return methodInfo.getValidators();
    }

    /**
     * @return true in cases where the return type of a method needs to be cast
     */
    @Override
    public boolean needsReturnTypeConversion() {
        return methodInfo.needsReturnTypeConversion();
    }

    @Override
    public String getName() {
        return methodInfo.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        return callerType;
    }

    @Override
    public Member.Type getMemberType() {
        return methodInfo.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return methodInfo.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // The visitor receives the proxy itself, not the wrapped method, so it sees the caller
        // type as defining type; ReifiedMethodInfo instead forwards to its wrapped method.
        return visitor.visit(this);
    }

    @Override
    public Location getLoc() {
        return methodInfo.getLoc();
    }

    @Override
    public String toString() {
        // Prints the caller type as the owner in the Apex-style signature.
        return getSignature().toString();
    }
}
