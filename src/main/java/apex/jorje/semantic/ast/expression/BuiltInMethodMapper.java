/*
 * Turns a resolved built-in MethodInfo into the bytecode call to emit. For a non-static method
 * whose defining type is in MAPPED_TYPES, convertSignatureForEmit prepends the receiver's type as
 * the first parameter and convertInvocation picks INVOKESTATIC, so the receiver already on the
 * stack becomes that argument; other instance methods stay INVOKEVIRTUAL. Parameter and return
 * types whose basic type is SOBJECT are widened to the generic SObject type. emit then passes the
 * declared and emitted return types to TypeConversion so the call's result can be reconciled.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.iterable.CaseInsensitiveSet;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import static apex.jorje.semantic.symbol.type.TypeInfos.BLOB;
import static apex.jorje.semantic.symbol.type.TypeInfos.BOOLEAN;
import static apex.jorje.semantic.symbol.type.TypeInfos.CURRENCY;
import static apex.jorje.semantic.symbol.type.TypeInfos.DATE;
import static apex.jorje.semantic.symbol.type.TypeInfos.DATE_TIME;
import static apex.jorje.semantic.symbol.type.TypeInfos.DECIMAL;
import static apex.jorje.semantic.symbol.type.TypeInfos.DOUBLE;
import static apex.jorje.semantic.symbol.type.TypeInfos.ID;
import static apex.jorje.semantic.symbol.type.TypeInfos.INTEGER;
import static apex.jorje.semantic.symbol.type.TypeInfos.LONG;
import static apex.jorje.semantic.symbol.type.TypeInfos.SOBJECT;
import static apex.jorje.semantic.symbol.type.TypeInfos.STRING;
import static apex.jorje.semantic.symbol.type.TypeInfos.TIME;
import static org.objectweb.asm.Opcodes.INVOKESTATIC;
import static org.objectweb.asm.Opcodes.INVOKEVIRTUAL;

class BuiltInMethodMapper {
    /**
     * Matched case-insensitively; on an ID defining type these methods get Object as their emitted
     * return type.
     */
    private static final Set<String> ID_METHOD_NAMES = CaseInsensitiveSet.builder().add("getSObjectType").build();

    // Instance methods on these types are emitted as static calls
    // that take the receiver as their first parameter.
    private static final Set<TypeInfo> MAPPED_TYPES = ImmutableSet.<TypeInfo>builder()
            .add(BLOB)
            .add(BOOLEAN)
            .add(CURRENCY)
            .add(DATE)
            .add(DATE_TIME)
            .add(DECIMAL)
            .add(DOUBLE)
            .add(ID)
            .add(INTEGER)
            .add(LONG)
            .add(STRING)
            .add(TIME)
            .build();

    /**
     * E.g. a non-static String method with one parameter of basic type SOBJECT is emitted with
     * parameters [String, SObject]. Its return type is taken from the emit signature and widened
     * the same way, and the name also comes from the emit signature.
     */
    @VisibleForTesting
    Signature convertSignatureForEmit(MethodInfo method) {
        Signature signatureToEmit = method.getEmitSignature();
        ImmutableList.Builder<TypeInfo> parameters = ImmutableList.builder();
        if (convert(method)) {
            parameters.add(method.getDefiningType());
        }
        for (TypeInfo type : signatureToEmit.getParameterTypes()) {
            parameters.add(mapToGenericSObject(type));
        }

        TypeInfo returnType = isUseValueTypeMethod(method)
                ? TypeInfos.OBJECT
                : mapToGenericSObject(signatureToEmit.getReturnType());

        return SignatureFactory.create(signatureToEmit.getName(), returnType, parameters.build());
    }

    TypeInfo mapToGenericSObject(TypeInfo type) {
        return type.getBasicType() == BasicType.SOBJECT
                ? SOBJECT
                : type;
    }

    boolean isUseValueTypeMethod(MethodInfo method) {
        return method.getDefiningType().getBasicType() == BasicType.ID
                && ID_METHOD_NAMES.contains(method.getName());
    }

    /**
     * Either condition selects INVOKESTATIC, and they never overlap, since convert excludes static
     * methods.
     */
    int convertInvocation(MethodInfo method) {
        return method.getModifiers().has(ModifierTypeInfos.STATIC)
                || convert(method) ? INVOKESTATIC : INVOKEVIRTUAL;
    }

    private boolean convert(MethodInfo method) {
        return !method.getModifiers().has(ModifierTypeInfos.STATIC)
                && MAPPED_TYPES.contains(method.getDefiningType());
    }

    /**
     * Combines the defining type, name, rewritten signature and opcode, so a mapped instance
     * method is called statically under the same defining type.
     */
    private AsmMethod createAsmMethodForEmit(MethodInfo method) {
        return AsmMethod.builder()
                .setDefiningTypeAsBytecodeMethodName(method.getDefiningType())
                .setFunction(method.getName())
                .setSignature(convertSignatureForEmit(method))
                .setOpcode(convertInvocation(method))
                .build();
    }

    /**
     * The call is emitted first, so the conversion applies to the value it leaves behind.
     */
    public void emit(Location loc, Emitter emitter, MethodInfo method) {
        AsmMethod asmMethod = createAsmMethodForEmit(method);
        emitter.emit(loc, asmMethod);
        TypeConversion.emit(loc, emitter, method.getReturnType(), asmMethod.signature.getReturnType());
    }
}
