package apex.jorje.semantic.symbol.member.method;

import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.ProfilingType;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.validators.BuiltInMethodValidator;
import apex.jorje.semantic.bcl.validators.JavaSfdcOnlyAnnotation;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.List;
import java.util.Set;

/**
 * A method symbol: its signature for lookup, its signature and name as emitted, and how it is
 * invoked.
 */
public interface MethodInfo extends Member {

    /**
     * The name as written; for a constructor, the name given rather than "&lt;init&gt;".
     */
    Identifier getIdentifier();

    /**
     * StandardMethodTable compares these with a lookup's types, by count first and then by
     * distance.
     */
    List<TypeInfo> getParameterTypes();

    TypeInfo getReturnType();

    /**
     * The key used by method tables for adds, duplicate checks and replacement.
     */
    Signature getSignature();

    /**
     * The signature in the bytecode, which may differ from the lookup signature.
     */
    Signature getEmitSignature();

    InvocationType getInvocationType();

    JavaSfdcOnlyAnnotation getJavaSfdcOnlyAnnotation();

    List<Parameter> getParameters();

    boolean isConstructor();

    boolean isPropertyAccessor();

    boolean isTriggerInvoke();

    boolean isStaticInitialization();

    /**
     * The name as the declaration spells it, which may differ from a call's spelling in case.
     */
    String getCanonicalName();

    /**
     * Can change after construction, so a name read earlier may not match the current one.
     */
    void setCanonicalName(String canonicalName);

    /**
     * The interface methods this method implements.
     */
    Set<MethodInfo> getMethodInterfaces();

    void setMethodInterfaces(Set<MethodInfo> methodInterfaces);

    Generated getGenerated();

    /**
     * GenericCalledMethodInfo uses this to choose an Object or void emitted return type and to
     * decide whether a cast is needed.
     */
    boolean hasReturnValue();

    AsmMethod.Builder getAsmMethodBuilder();

    AsmMethod getAsmMethod();

    /**
     * Can differ from getName, as GenericCalledMethodInfo shows.
     */
    String getMangledName();

    String getMangledCanonicalName();

    ProfilingType getProfilingType();

    boolean isDuckTyped();

    List<BuiltInMethodValidator> getValidators();

    /**
     * Whether a call's result must be cast to the declared return type.
     */
    boolean needsReturnTypeConversion();
}
