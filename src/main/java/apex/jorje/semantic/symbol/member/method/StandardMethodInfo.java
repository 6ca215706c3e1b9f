/*
 * Describes one method, built only through StandardMethodInfoBuilder. The constructor copies the
 * builder's finished state and derives the primary Signature from the name, defining type, return
 * type and parameter types. When the builder gave no emit signature, the primary Signature is used
 * in its place. Names come in two spellings, a name and a canonical name that may differ only in
 * letter case, and each has its own lazily memoized mangled form. The mangled canonical form is
 * what getAsmMethodBuilder emits. The canonical name, its mangled supplier and the method
 * interfaces are the only fields that can change after construction, through their setters.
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
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.base.MoreObjects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class StandardMethodInfo implements MethodInfo {
    // Names
    private final Identifier name;

    // Signature
    private final InvocationType invocationType;
    private final List<Parameter> parameters;
    private final TypeInfo definingType;
    private final TypeInfo returnType;
    /**
     * signature is always derived in the constructor. emitSignature is the same object unless the
     * builder supplied a separate one.
     */
    private final Signature signature, emitSignature;

    // Modifiers
    private final boolean isConstructor;
    private final boolean isPropertyAccessor;
    private final boolean isTriggerInvoke;
    private final boolean isStaticInitialization;
    private final boolean isDuckTyped;
    private final ModifierGroup modifiers;
    private final JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;

    // Misc
    private final Supplier<String> mangledName;
    /**
     * The identifier exactly as handed to the builder. name can differ from it, because build
     * replaces it with "<init>" for constructors.
     */
    private final Identifier inputName;
    private final Generated generated;
    private final ProfilingType profilingType;
    private final List<BuiltInMethodValidator> validators;

    /**
     * Starts equal to name.value and can later change only in letter case, through
     * setCanonicalName.
     */
    private String canonicalName;
    private Supplier<String> mangledCanonicalName;
    private Set<MethodInfo> methodInterfaces;

    StandardMethodInfo(StandardMethodInfoBuilder builder) {
        this.definingType = builder.getDefiningType();
        this.name = builder.getName();
        this.inputName = builder.getInputName();
        this.modifiers = builder.getModifiers();
        this.javaSfdcOnlyAnnotation = builder.getJavaSfdcOnlyAnnotation();
        this.parameters = builder.getParameters();
        // The TypeInfo is read once from the builder's TypeReference. The builder therefore needs
        // a return type (setReturnType or setConstructor) before build, since this line
        // dereferences it.
        this.returnType = builder.getReturnType().get();
        this.invocationType = builder.getInvocationType();
        this.signature = new Signature(name.value, definingType, returnType,
                Parameter.toType(parameters));
        this.emitSignature =
                MoreObjects.firstNonNull(builder.getEmitSignature(), signature);
        this.isConstructor = builder.isConstructor();
        // Static initializers are recognized only by the exact name "<clinit>".
        this.isStaticInitialization = name.value.equals("<clinit>");
        this.canonicalName = name.value;
        this.generated = builder.getGenerated();
        // Memoized, so the mangler runs at most once for this supplier, on the first
        // getMangledName call rather than during construction.
        this.mangledName = Suppliers.memoize(() -> MethodNameMangler.getMangledName(this, name.value));
        // Shares the same supplier until setCanonicalName replaces it. Until then both mangled
        // getters return the same string.
        this.mangledCanonicalName = mangledName;
        this.profilingType = builder.getProfilingType();
        this.isDuckTyped = builder.isDuckTyped();
        this.validators = builder.getValidators();
        this.isPropertyAccessor = builder.isPropertyAccessor();
        this.isTriggerInvoke = builder.isTriggerInvoke();

        // Empty until setMethodInterfaces is called.
        this.methodInterfaces = Collections.emptySet();
    }

    public static StandardMethodInfoBuilder builder() {
        return new StandardMethodInfoBuilder();
    }

    @Override
    public Identifier getIdentifier() {
        // Returns inputName, not name. A constructor built through setReturnType(Optional.empty())
        // keeps its written identifier here while getName returns "<init>".
        return inputName;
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
        return emitSignature;
    }

    @Override
    public InvocationType getInvocationType() {
        return invocationType;
    }

    @Override
    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    @Override
    public List<Parameter> getParameters() {
        return parameters;
    }

    @Override
    public boolean isConstructor() {
        return isConstructor;
    }

    @Override
    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    @Override
    public boolean isTriggerInvoke() {
        return isTriggerInvoke;
    }

    @Override
    public boolean isStaticInitialization() {
        return isStaticInitialization;
    }

    @Override
    public String getCanonicalName() {
        return canonicalName;
    }

    @Override
    public void setCanonicalName(String canonicalName) {
        // Only the letter case may change. With name "foo", "Foo" passes, while "bar" fails when
        // assertions are enabled.
        assert canonicalName.equalsIgnoreCase(name.value);
        this.canonicalName = canonicalName;
        // A fresh memoized supplier mangles the new spelling. getMangledName keeps using the
        // original name, so the two mangled forms can now differ.
        this.mangledCanonicalName = Suppliers.memoize(() -> MethodNameMangler.getMangledName(this, canonicalName));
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
        return generated;
    }

    @Override
    public boolean hasReturnValue() {
        // True unless the return type is equivalent to VOID. Constructors from setConstructor get
        // VOID, so they report false.
        return !TypeInfoEquivalence.isEquivalent(returnType, TypeInfos.VOID);
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // The bytecode reference uses the mangled canonical name and the emit signature, not the
        // plain name and the primary signature. Each call starts a new builder, which getAsmMethod
        // then builds.
        return AsmMethod
                .builder()
                .invoke(invocationType)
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
        return mangledName.get();
    }

    @Override
    public String getMangledCanonicalName() {
        return mangledCanonicalName.get();
    }

    @Override
    public ProfilingType getProfilingType() {
        return profilingType;
    }

    @Override
    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    @Override
    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    @Override
    public boolean needsReturnTypeConversion() {
        // Always false for this class.
        return false;
    }

    @Override
    public String getName() {
        return name.value;
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.METHOD;
    }

    @Override
    public ModifierGroup getModifiers() {
        return modifiers;
    }

    @Override
    public <T> T accept(MemberVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public Location getLoc() {
        // For constructors, build makes "<init>" with inputName's location, so this still points
        // at the declared name.
        return name.loc;
    }

    @Override
    public String toString() {
        return getSignature().toString();
    }
}
