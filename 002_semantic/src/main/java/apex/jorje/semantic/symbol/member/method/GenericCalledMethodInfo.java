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
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;

import java.util.List;
import java.util.Set;

/**
 * A method of a user generic interface as a call site sees it: the call goes to the bridge every
 * implementation has, named after the interface and taking and returning erased types.
 */
public class GenericCalledMethodInfo implements MethodInfo {
    private final MethodInfo method;
    private final String name;
    private final Signature emitSignature;

    public GenericCalledMethodInfo(MethodInfo method) {
        this.method = method;
        this.name = MethodNameMangler.getGenericInterfaceMangled(method.getDefiningType(), method.getName());
        this.emitSignature = new Signature(name, method.getDefiningType(),
                method.hasReturnValue() ? TypeInfos.OBJECT : TypeInfos.VOID,
                Parameter.toType(ArgumentTypeInfoConverter.convertParameters(
                        MethodUtil.getUnreifiedMethod(method).getParameters())));
    }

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
        return emitSignature;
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
        return method.getCanonicalName();
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        method.setCanonicalName(canonicalName);
    }

    @Override
    public Set<MethodInfo> getMethodInterfaces() {
        return method.getMethodInterfaces();
    }

    @Override
    public void setMethodInterfaces(Set<MethodInfo> methodInterfaces) {
        method.setMethodInterfaces(methodInterfaces);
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
        return AsmMethod.builder()
                .invoke(getInvocationType())
                .setDefiningTypeAsBytecodeMethodName(getDefiningType())
                .setFunction(name)
                .setSignature(emitSignature);
    }

    @Override
    public AsmMethod getAsmMethod() {
        return getAsmMethodBuilder().build();
    }

    @Override
    public String getMangledName() {
        return name;
    }

    @Override
    public String getMangledCanonicalName() {
        return name;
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
        return method.hasReturnValue();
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
        return Member.Type.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return method.getModifiers();
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Location getLoc() {
        return method.getLoc();
    }

    @Override
    public String toString() {
        return method.toString();
    }
}
