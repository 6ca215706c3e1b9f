/*
 * Collects the parts of a method description through chained setters and turns them into a
 * StandardMethodInfo with build. Setters only record values. build asserts that the defining type,
 * input name and modifiers are present, fills in the generated default, the internal name and the
 * invocation type, then passes the builder itself to the StandardMethodInfo constructor, which
 * reads everything back through the getters. Call order matters: the parameter helpers need the
 * defining type first, the string emit signature needs the parameters first, and setConstructor
 * and setReturnType overwrite each other's constructor flag.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.FormalParameter;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.ParameterUtil;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;
import apex.jorje.services.MyInterner;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class StandardMethodInfoBuilder {
    private Generated generated;
    private TypeInfo definingType;
    private Identifier inputName;
    /**
     * Null until build derives it. Both setName overloads write inputName instead.
     */
    private Identifier name;
    private ModifierGroup modifiers;
    /**
     * Defaults to no parameters when no parameter setter is called.
     */
    private List<Parameter> parameters = Collections.emptyList();
    /**
     * No usable default. StandardMethodInfo dereferences it, so setReturnType or setConstructor
     * must run before build.
     */
    private TypeReference returnType = null;
    /**
     * Computed in build from the modifiers and flags. Nothing sets it earlier.
     */
    private InvocationType invocationType = null;
    private Signature emitSignature;
    private JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation;
    private boolean isPropertyAccessor = false;
    private boolean isConstructor;
    private boolean isTriggerInvoke;
    private ProfilingType profilingType = ProfilingType.NONE;
    private boolean isDuckTyped;
    private List<BuiltInMethodValidator> validators = Collections.emptyList();

    StandardMethodInfoBuilder() {
        this.javaSfdcOnlyAnnotation = null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("definingType", definingType)
                .add("generated", generated)
                .add("inputName", inputName)
                .add("name", name)
                .add("modifiers", modifiers)
                .add("parameters", parameters)
                .add("returnType", returnType)
                .add("invocationType", invocationType)
                .add("emitSignature", emitSignature)
                .add("javaSfdcOnlyAnnotation", javaSfdcOnlyAnnotation)
                .add("isPropertyAccessor", isPropertyAccessor)
                .add("isConstructor", isConstructor)
                .add("isTriggerInvoke", isTriggerInvoke)
                .add("profilingType", profilingType)
                .add("isDuckTyped", isDuckTyped)
                .add("validators", validators).toString();
    }

    public MethodInfo build() {
        assert definingType != null : "no defining type";
        assert inputName != null : "no inputName";
        assert modifiers != null : "no modifiers";

        // build changes the builder itself. Afterwards generated is non-null, so a later
        // setGenerated trips its assertion.
        this.generated = Optional.ofNullable(generated).orElse(Generated.USER);
        // Constructors get the internal name "<init>" at the input name's location. Every other
        // method keeps the input name.
        this.name = isConstructor ? Identifier._Identifier(inputName.loc, "<init>") : inputName;
        // The STATIC modifier wins: a static property accessor gets STATIC. A non-static
        // constructor or property accessor gets SPECIAL, and everything else VIRTUAL.
        this.invocationType = modifiers.has(ModifierTypeInfos.STATIC) ? InvocationType.STATIC : (isConstructor || isPropertyAccessor) ? InvocationType.SPECIAL : InvocationType.VIRTUAL;

        return new StandardMethodInfo(this);
    }

    public ModifierGroup getModifiers() {
        return modifiers;
    }

    /**
     * May be called only once, and only with a non-null group.
     */
    public StandardMethodInfoBuilder setModifiers(ModifierGroup modifiers) {
        assert this.modifiers == null;
        assert modifiers != null;
        this.modifiers = modifiers;
        return this;
    }

    public JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation() {
        return javaSfdcOnlyAnnotation;
    }

    public StandardMethodInfoBuilder setJavaSfdcOnlyAnnotation(JavaSfdcOnlyAnnotation javaSfdcOnlyAnnotation) {
        this.javaSfdcOnlyAnnotation = javaSfdcOnlyAnnotation;
        return this;
    }

    public Location getLoc() {
        return inputName.loc;
    }

    public Signature getEmitSignature() {
        return emitSignature;
    }

    public StandardMethodInfoBuilder setEmitSignature(Signature signature) {
        this.emitSignature = signature;
        return this;
    }

    public Identifier getName() {
        return name;
    }

    public StandardMethodInfoBuilder setName(String name) {
        // The string is interned before it is wrapped as an Identifier.
        return setName(JadtFactory.identifier(MyInterner.intern(name)));
    }

    public StandardMethodInfoBuilder setName(Identifier name) {
        // Only the input name is stored here. The name used in the signature is chosen in build.
        this.inputName = name;
        return this;
    }

    public Identifier getInputName() {
        return inputName;
    }

    public StandardMethodInfoBuilder setEmitSignature(String name, TypeInfo returnType, TypeInfo... parameterTypes) {
        // The parameters must already be set, because the assertion compares counts. Two
        // parameters require exactly two types here.
        assert parameterTypes.length == parameters.size();
        this.emitSignature = SignatureFactory.create(name, returnType, parameterTypes);
        return this;
    }

    public StandardMethodInfoBuilder setHiddenParameterTypes(TypeInfo... parameterTypes) {
        // ParameterUtil needs the defining type, so setDefiningType must come first.
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toHidden(definingType, Arrays.asList(parameterTypes)));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(List<TypeInfo> parameterTypes) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toNamed(definingType, parameterTypes));
    }

    public StandardMethodInfoBuilder setNamedParameterTypes(TypeInfo... parameterTypes) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toNamed(definingType, Arrays.asList(parameterTypes)));
    }

    /**
     * Sets a resolved void return type and replaces any earlier name with "<init>", so a later
     * setName would override the constructor name.
     */
    public StandardMethodInfoBuilder setConstructor() {
        this.returnType = TypeReferences.createResolved(TypeInfos.VOID);
        this.inputName = JadtFactory.identifier("<init>");
        isConstructor =  true;
        return this;
    }

    public StandardMethodInfoBuilder setPropertyAccessor() {
        this.isPropertyAccessor = true;
        return this;
    }

    public StandardMethodInfoBuilder setTriggerInvoke() {
        this.isTriggerInvoke = true;
        return this;
    }

    public Generated getGenerated() {
        return generated;
    }

    public StandardMethodInfoBuilder setGenerated(Generated generated) {
        assert this.generated == null;
        this.generated = generated;
        return this;
    }


    public TypeInfo getDefiningType() {
        return definingType;
    }

    public StandardMethodInfoBuilder setDefiningType(TypeInfo definingType) {
        this.definingType = definingType;
        return this;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    @SfdcCalled
    public StandardMethodInfoBuilder setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
        return this;
    }

    public StandardMethodInfoBuilder setParameters(Parameter... parameters) {
        // The array is copied into an ImmutableList, so later writes to the caller's array are not
        // seen.
        return setParameters(ImmutableList.copyOf(parameters));
    }

    public StandardMethodInfoBuilder copyParameters(List<Parameter> parameters) {
        assert definingType != null : "need to set defining type";
        // Parameters are copied through ParameterUtil for this builder's defining type instead of
        // being shared.
        return setParameters(ParameterUtil.copy(definingType, parameters));
    }

    public StandardMethodInfoBuilder setFormalParameters(List<FormalParameter> parameters) {
        assert definingType != null : "need to set defining type";
        return setParameters(ParameterUtil.toParameter(definingType, parameters));
    }

    public TypeReference getReturnType() {
        return returnType;
    }

    public StandardMethodInfoBuilder setReturnType(Optional<TypeRef> type) {
        // A present type becomes a resolvable reference. An absent one means a constructor with a
        // resolved void return.
        this.returnType = type
                .map(TypeReferences::createResolvable)
                .orElse(TypeReferences.createResolved(TypeInfos.VOID));

        // A present type clears the constructor flag even after setConstructor, though the
        // "<init>" input name that setConstructor wrote stays. An absent type sets the flag
        // without changing the input name.
        this.isConstructor = !type.isPresent();

        return this;
    }

    public StandardMethodInfoBuilder setReturnType(TypeInfo returnType) {
        // Resolved immediately, and the constructor flag is left as it was.
        this.returnType = TypeReferences.createResolved(returnType);
        return this;
    }

    public InvocationType getInvocationType() {
        return invocationType;
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    @SfdcCalled
    public StandardMethodInfoBuilder setConstructor(boolean isConstructor) {
        // Passing false does nothing and does not clear a flag set earlier.
        if (isConstructor) {
            setConstructor();
        }
        return this;

    }

    public boolean isPropertyAccessor() {
        return isPropertyAccessor;
    }

    public boolean isTriggerInvoke() {
        return isTriggerInvoke;
    }

    public ProfilingType getProfilingType() {
        return profilingType;
    }

    public StandardMethodInfoBuilder setProfilingType(ProfilingType profilingType) {
        this.profilingType = profilingType;
        return this;
    }

    public StandardMethodInfoBuilder setDuckTyped() {
        this.isDuckTyped = true;
        return this;
    }

    public boolean isDuckTyped() {
        return isDuckTyped;
    }

    public StandardMethodInfoBuilder setValidators(BuiltInMethodValidator... validators) {
        return setValidators(Arrays.asList(validators));
    }

    public List<BuiltInMethodValidator> getValidators() {
        return validators;
    }

    @SfdcCalled
    public StandardMethodInfoBuilder setValidators(List<BuiltInMethodValidator> validators) {
        // Wrapped in an unmodifiable view. Callers cannot modify it through this builder, but
        // later changes to the passed list still show through.
        this.validators = Collections.unmodifiableList(validators);
        return this;
    }
}
