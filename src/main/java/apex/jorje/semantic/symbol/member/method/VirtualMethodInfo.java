/*
 * Wraps another MethodInfo and forwards nearly every query to it, but keeps its own canonical
 * name, mangled canonical name and set of method interfaces. These three start from the wrapped
 * method, with the interfaces starting empty, and can then be replaced through the setters without
 * changing the wrapped method. Instances come only from create, because the constructor is
 * private. When create is handed a wrapper, it wraps that wrapper's inner method, so a wrapper
 * never sits directly inside another.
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

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class VirtualMethodInfo implements MethodInfo {
    /**
     * Delegate for every query except the canonical names and method interfaces; create keeps it
     * from ever being another VirtualMethodInfo.
     */
    private final MethodInfo method;
    /**
     * Starts as the delegate's canonical name; setCanonicalName replaces it, and the delegate
     * keeps its own.
     */
    private String canonicalName;
    /**
     * Always kept paired with canonicalName: it is set in the constructor and recomputed on every
     * setCanonicalName.
     */
    private String mangledCanonicalName;
    private Set<MethodInfo> methodInterfaces;

    private VirtualMethodInfo(MethodInfo method) {
        this.method = method;
        // Copies the names once, so later renames of the delegate are not seen here.
        this.canonicalName = method.getCanonicalName();
        this.mangledCanonicalName = method.getMangledCanonicalName();
        // Collections.emptySet is immutable, so callers replace the set through
        // setMethodInterfaces rather than adding to it.
        this.methodInterfaces = Collections.emptySet();
    }

    /**
     * When given a wrapper, the new wrapper reads its names from the inner method, so a canonical
     * name or interface set changed on the given wrapper is not carried over.
     */
    public static VirtualMethodInfo create(MethodInfo method) {
        // If we're already given a VirtualMethodInfo, unwrap it. We don't want to double up.
        return method instanceof VirtualMethodInfo
                ? new VirtualMethodInfo(((VirtualMethodInfo) method).method)
                : new VirtualMethodInfo(method);
    }

    /* Inherited */
    @Override
    public Identifier getIdentifier() {
        return method.getIdentifier();
    }

    @Override
    public List<TypeInfo> getParameterTypes() {
        return method.getParameterTypes();
    }

    @Override
    public TypeInfo getReturnType() {
        return method.getReturnType();
    }

    @Override
    public Signature getSignature() {
        return method.getSignature();
    }

    @Override
    public Signature getEmitSignature() {
        return method.getEmitSignature();
    }

    @Override
    public InvocationType getInvocationType() {
        return method.getInvocationType();
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return method.getJavaSfdcOnlyAnnotation();
    }

    @Override
    public List<Parameter> getParameters() {
        return method.getParameters();
    }

    @Override
    public boolean isConstructor() {
        return method.isConstructor();
    }

    @Override
    public boolean isPropertyAccessor() {
        return method.isPropertyAccessor();
    }

    @Override
    public boolean isTriggerInvoke() {
        return method.isTriggerInvoke();
    }

    @Override
    public boolean isStaticInitialization() {
        return method.isStaticInitialization();
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        this.canonicalName = canonicalName;
        // Passes this wrapper, not the delegate, to the mangler, so the mangled form is derived
        // from this wrapper's view of the method together with the new name.
        mangledCanonicalName = MethodNameMangler.getMangledName(this, canonicalName);
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return methodInterfaces;
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        this.methodInterfaces = methodInterfaces;
    }

    @Override
    public Generated getGenerated() {
        return method.getGenerated();
    }

    @Override
    public boolean hasReturnValue() {
        return method.hasReturnValue();
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        return method.getAsmMethodBuilder();
    }

    @Override
    public AsmMethod getAsmMethod() {
        return method.getAsmMethod();
    }

    @Override
    public String getMangledName() {
        // Unlike getMangledCanonicalName, this comes from the delegate and does not follow
        // setCanonicalName.
        return method.getMangledName();
    }

    @Override
    public String getMangledCanonicalName() {
        return mangledCanonicalName;
    }

    @Override
    public ProfilingType getProfilingType() {
        return method.getProfilingType();
    }

    @Override
    public boolean isDuckTyped() {
        return method.isDuckTyped();
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return method.getValidators();
    }

    @Override
    public boolean needsReturnTypeConversion() {
        return method.needsReturnTypeConversion();
    }

    @Override
    public String getName() {
        return method.getName();
    }

    @Override
    public TypeInfo getDefiningType() {
        return method.getDefiningType();
    }

    @Override
    public Member.Type getMemberType() {
        return method.getMemberType();
    }

    @Override
    public ModifierGroup getModifiers() {
        return method.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        // Visiting is left to the delegate's accept, so this wrapper's own names and interfaces
        // play no part in which visit method is chosen.
        return method.accept(visitor);
    }

    @Override
    public Location getLoc() {
        return method.getLoc();
    }

    @Override
    public String toString() {
        // Describes the wrapper by the delegate's signature, so two wrappers with different
        // canonical names print the same.
        return getSignature().toString();
    }
}
