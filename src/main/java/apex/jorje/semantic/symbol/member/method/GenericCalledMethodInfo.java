/*
 * Wraps a generic interface method so that its call sites are emitted against the mangled bridge
 * name and erased types.
 */
package apex.jorje.semantic.symbol.member.method;

import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;

/**
 * A method of a user generic interface as a call site sees it: the call goes to the bridge every
 * implementation has, named after the interface and taking and returning erased types.
 */
public class GenericCalledMethodInfo extends ProxyMethodInfo {
    private final MethodInfo method;
    private final String name;
    private final Signature emitSignature;

    public GenericCalledMethodInfo(MethodInfo method) {
        super(method.getDefiningType(), method);
        this.method = method;
        this.name = MethodNameMangler.getGenericInterfaceMangled(method.getDefiningType(), method.getName());
        // The parameters come from the unreified form of the method, converted as arguments; a
        // method with a return value is emitted as returning Object, otherwise void.
        this.emitSignature = new Signature(name, method.getDefiningType(),
                method.hasReturnValue() ? TypeInfos.OBJECT : TypeInfos.VOID,
                Parameter.toType(ArgumentTypeInfoConverter.convertParameters(
                        MethodUtil.getUnreifiedMethod(method).getParameters())));
    }

    @Override
    public Signature getEmitSignature() {
        return emitSignature;
    }

    @Override
    public AsmMethod.Builder getAsmMethodBuilder() {
        // Uses the mangled name and emit signature, not the wrapped method's, so the call reaches
        // the bridge.
        return AsmMethod.builder()
                .invoke(getInvocationType())
                .setDefiningTypeAsBytecodeMethodName(getDefiningType())
                .setFunction(name)
                .setSignature(emitSignature);
    }

    @Override
    public String getMangledName() {
        return name;
    }

    @Override
    public String getMangledCanonicalName() {
        return name;
    }

    /**
     * The bridge returns Object, so a method with a return value needs its result cast back to the
     * declared type.
     */
    @Override
    public boolean needsReturnTypeConversion() {
        return method.hasReturnValue();
    }

    @Override
    public String toString() {
        return method.toString();
    }
}
