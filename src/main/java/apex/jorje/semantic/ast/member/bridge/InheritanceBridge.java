/*
 * Adds a bridge for every method whose canonical name differs from its plain name, so the method
 * can be called under its mangled name. The bridge keeps the target's return type and a copy of
 * its parameters. Its body forwards this and every argument by invokespecial to the mangled
 * canonical name on the declaring type. It then returns either the result or nothing.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.MethodStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class InheritanceBridge implements Bridge {
    private static final InheritanceBridge INSTANCE = new InheritanceBridge();

    private InheritanceBridge() {}

    public static InheritanceBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo) {
        // A method whose canonical name already equals its name needs no forwarding, so the list
        // is empty.
        if (methodInfo.getCanonicalName().equals(methodInfo.getName())) {
            return Collections.emptyList();
        }

        // Abstract is removed because the bridge always has a body; the target's other modifiers
        // carry over unchanged.
        final ModifierGroup modifiers = methodInfo.getModifiers().copy()
                .removeModifiers(ModifierTypeInfos.ABSTRACT)
                .addModifiers(ModifierTypeInfos.BRIDGE)
                .build();

        Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                // Only instance targets are expected, because slot 0 is loaded as the receiver
                // that invokespecial needs.
                assert !modifiers.has(ModifierTypeInfos.STATIC);
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                // Add args.
                for (int i = 0; i < methodInfo.getParameterTypes().size(); i++) {
                    // Argument i is loaded with ALOAD from slot i + 1, one slot per parameter. For
                    // example, with two parameters slots 1 and 2 are pushed, in order, after this.
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, i + 1);
                }

                // invokespecial binds to the named implementation on the declaring type instead of
                // dispatching virtually.
                final AsmMethod bridge = AsmMethod.builder()
                        .invokeSpecial()
                        .setDefiningTypeAsBytecodeMethodName(methodInfo.getDefiningType())
                        .setFunction(methodInfo.getMangledCanonicalName())
                        .setSignature(methodInfo.getSignature())
                        .build();

                emitter.emit(Locations.NONE, bridge);

                // The return opcode depends on the method on top of the emitter's method stack,
                // the one being emitted. Any value is returned with ARETURN, so results are
                // handled as references.
                final MethodStack.MethodContext method = emitter.getMethodStack().peek();
                emitter.emit(Locations.NONE, method.getMethodInfo().hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
            }
        };

        // Deferred through a supplier. The bridge takes the mangled name but keeps the target's
        // return type and parameters.
        return ImmutableList.of(() -> MethodFactory.create(definingNode, StandardMethodInfo.builder()
                        .setDefiningType(definingNode.getDefiningType())
                        .setReturnType(methodInfo.getReturnType())
                        .setName(methodInfo.getMangledName())
                        .setModifiers(modifiers)
                        .setGenerated(Generated.BRIDGE)
                        .copyParameters(methodInfo.getParameters()),
                root));
    }
}
