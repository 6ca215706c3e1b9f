/*
 * Builds bridge methods that return Object for an implementing method whose interface method has a
 * reified signature but an unreified, non-reified return type. create checks each interface method
 * the implementation satisfies and queues a lazy Supplier for each one that qualifies, so no
 * method is built until get is called. Each supplier builds a method named and typed after the
 * unreified interface method but returning Object. Its hand-emitted body loads the receiver and
 * arguments, invokes the implementation, and returns the result. The singleton holds no state, so
 * it can be shared freely.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.function.Supplier;

import org.objectweb.asm.Opcodes;

public class InterfaceErasedBridge implements Bridge {

    /**
     * Stateless, so one shared instance serves every caller, and the private constructor keeps it
     * the only one.
     */
    private static final InterfaceErasedBridge INSTANCE = new InterfaceErasedBridge();

    private InterfaceErasedBridge() {}

    public static InterfaceErasedBridge get() {
        return INSTANCE;
    }

    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodImpl) {

        ImmutableList.Builder<Supplier<Method>> bridgeMethods = ImmutableList.builder();

        // An implementation may satisfy several interface methods, and each is checked on its own,
        // so one implementation can yield several bridges or none.
        for (MethodInfo methodInterface : methodImpl.getMethodInterfaces()) {

            // The unreified form is the declaration before generic arguments were substituted, and
            // it supplies the bridge's name and parameters.
            MethodInfo unreifiedMethod = MethodUtil.getUnreifiedMethod(methodInterface);

            // The param may not be reified, but that's ok, we erase to <Object> below.
            if (MethodUtil.isReifiedMethod(methodInterface) &&
                !GenericTypeInfoUtil.isReifiedType(unreifiedMethod.getReturnType()) &&
                !methodImpl.getReturnType().equals(TypeInfos.OBJECT)) {

                // Only the inputs are captured here; the caller decides when, and whether, to
                // build the method by calling get.
                bridgeMethods.add(new InterfaceErasedSupplier(definingNode, methodImpl, unreifiedMethod));
            }
        }

        // The list is immutable and is empty when no interface method qualifies.
        return bridgeMethods.build();
    }

    /**
     * Captures the inputs for one bridge and builds the Method on demand; each get call builds a
     * new Method with a new body.
     */
    private static class InterfaceErasedSupplier implements Supplier<Method> {

        /**
         * Stored as an AstNode; the same node is the body's parent and supplies the new method's
         * defining type.
         */
        private final AstNode definingNode;
        private final MethodInfo methodImpl;
        private final MethodInfo unreifiedMethod;

        public InterfaceErasedSupplier(
            BridgeMethodCreator definingNode,
            MethodInfo methodImpl,
            MethodInfo unreifiedMethod
        ) {
            this.definingNode = definingNode;
            this.methodImpl = methodImpl;
            this.unreifiedMethod = unreifiedMethod;
        }

        @Override
        public Method get() {

            // Parameters come from the unreified interface method, so the bridge's parameter list
            // follows the interface declaration rather than the implementation.
            List<Parameter> reifiedParameters =
                ArgumentTypeInfoConverter.convertParameters(unreifiedMethod.getParameters());

            // Starts from the implementation's modifiers, then removes STATIC and ABSTRACT and
            // adds BRIDGE, so the bridge is always concrete and non-static whatever the
            // implementation declares.
            ModifierGroup modifiers = methodImpl.getModifiers()
                .copy()
                .removeModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.ABSTRACT)
                .addModifiers(ModifierTypeInfos.BRIDGE)
                .build();

            Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {
                @Override
                public void emit(Emitter emitter) {
                    // load the "this" argument onto the stack (ALOAD) for instance method bridges
                    if (!methodImpl.getModifiers().has(ModifierTypeInfos.STATIC)) {
                        // In an instance method, JVM local slot 0 holds the receiver.
                        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    }

                    // Load original method's arguments onto the stack (ALOAD)
                    for (int i = 0; i < methodImpl.getParameterTypes().size(); i++) {
                        // Arguments follow in slots 1 to n, each loaded as a reference; with two
                        // parameters this loads slots 1 and 2.
                        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, i + 1);
                    }

                    // Emit the bytecode for the invocation to the original method (INVOKESTATIC or INVOKESPECIAL)
                    int opcode = methodImpl.getModifiers().has(ModifierTypeInfos.STATIC) ?
                        Opcodes.INVOKESTATIC :
                        Opcodes.INVOKESPECIAL;

                    // Targets the implementation by its defining type, mangled name and signature,
                    // so the call goes to that exact method; INVOKESPECIAL binds it without
                    // virtual dispatch.
                    AsmMethod bridge = AsmMethod.builder()
                        .setOpcode(opcode)
                        .setDefiningTypeAsBytecodeMethodName(methodImpl.getDefiningType())
                        .setFunction(methodImpl.getMangledCanonicalName())
                        .setSignature(methodImpl.getSignature())
                        .build();

                    emitter.emit(Locations.NONE, bridge);

                    // Return the call's result (ARETURN) or nothing (RETURN)
                    emitter.emit(Locations.NONE, methodImpl.hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
                }
            };

            // Mangling uses Object as the return type together with the unreified parameter types,
            // so the name reflects the erased signature.
            String name = MethodNameMangler.getMangledName(
                unreifiedMethod.getCanonicalName(),
                TypeInfos.OBJECT,
                unreifiedMethod.getParameterTypes()
            );

            // The result belongs to the defining node's type, returns Object, is marked
            // Generated.BRIDGE, and has root as its whole body.
            return MethodFactory.create(definingNode, StandardMethodInfo.builder()
                .setDefiningType(definingNode.getDefiningType())
                .setReturnType(TypeInfos.OBJECT)
                .setName(name)
                .setModifiers(modifiers)
                .setGenerated(Generated.BRIDGE)
                .copyParameters(reifiedParameters), root);
        }
    }
}
