/*
 * Adds bridges so that a method implementing interface methods can also be reached under each
 * interface method's own name and types. create checks every interface method the implementation
 * satisfies. It queues an InterfaceSupplier when the interface is a user generic interface, the
 * return or parameter types are not equivalent, the implementation is static, or the names differ.
 * The supplier takes the bridge's name, return type and parameters from the interface side. Its
 * body converts each argument, calls the implementation by invokestatic or invokespecial, and
 * converts the result before returning.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.MethodNameMangler;
import apex.jorje.semantic.symbol.member.method.MethodUtil;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.ArgumentTypeInfoConverter;
import apex.jorje.semantic.symbol.type.common.GenericTypeInfoUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.function.Supplier;

public class InterfaceBridge implements Bridge {
    private static final InterfaceBridge INSTANCE = new InterfaceBridge();

    private InterfaceBridge() {}

    public static InterfaceBridge get() {
        return INSTANCE;
    }


    @Override
    public List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodImpl) {
        final ImmutableList.Builder<Supplier<Method>> builder = ImmutableList.builder();
        for (MethodInfo methodInterface : methodImpl.getMethodInterfaces()) {
            // The parameter and name checks compare against this unreified interface method, while
            // the return type check uses the interface method as given.
            MethodInfo rawMethodInterface = MethodUtil.getUnreifiedMethod(methodInterface);
            // Any one condition is enough to add a bridge. For example, a static implementation
            // whose name and types match a non-generic interface method still gets a bridge, which
            // is made an instance method when built.
            boolean shouldBridge =
                    GenericTypeInfoUtil.isUserGenericInterface(rawMethodInterface.getDefiningType())
                            || !TypeInfoEquivalence.isEquivalent(methodImpl.getReturnType(), methodInterface.getReturnType())
                            || !isEquivalentTypedSignature(methodImpl.getSignature(), rawMethodInterface.getSignature())
                            || methodImpl.getModifiers().has(ModifierTypeInfos.STATIC)
                            || !methodImpl.getName().equals(rawMethodInterface.getName());
            if (shouldBridge) {
                builder.add(new InterfaceSupplier(definingNode, methodImpl, methodInterface));
            }
        }
        return builder.build();
    }

    private boolean isEquivalentTypedSignature(Signature left, Signature right) {
        // Parameter types are compared position by position, and the first non-equivalent pair
        // makes the signatures differ.
        for (Pair<TypeInfo, TypeInfo> pair : EqualPairIterator.iterable(left.getParameterTypes(), right.getParameterTypes())) {
            if (!TypeInfoEquivalence.isEquivalent(pair.left, pair.right)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one interface bridge when get is called. The generic-interface flag is computed once,
     * in the constructor, from the interface method's defining type.
     */
    public static class InterfaceSupplier implements Supplier<Method> {
        private final AstNode definingNode;
        private final MethodInfo methodImpl;
        private final MethodInfo methodInterface;
        private final boolean isUserGenericInterface;

        public InterfaceSupplier(BridgeMethodCreator definingNode, MethodInfo methodImpl, MethodInfo methodInterface) {
            this.definingNode = definingNode;
            this.methodImpl = methodImpl;
            this.methodInterface = methodInterface;
            isUserGenericInterface = GenericTypeInfoUtil.isUserGenericInterface(methodInterface.getDefiningType());
        }

        @Override
        public Method get() {
            // For a user generic interface, the name is mangled from both the interface type and
            // the method name. Otherwise the interface method's own mangled name is reused.
            final String name = isUserGenericInterface ?
                    MethodNameMangler.getGenericInterfaceMangled(methodInterface.getDefiningType(), methodInterface.getName())
                    : methodInterface.getMangledName();

            final TypeInfo returnType = createReturnType(isUserGenericInterface);

            // For a reified interface method, the parameters come from its unreified form and pass
            // through ArgumentTypeInfoConverter. These parameters give the bridge's signature and
            // the source types for each argument conversion below.
            final List<Parameter> parameters = MethodUtil.isReifiedMethod(methodInterface) ?
                    ArgumentTypeInfoConverter.convertParameters(MethodUtil.getUnreifiedMethod(methodInterface).getParameters())
                    : methodInterface.getParameters();

            // Static and abstract are removed, so the bridge is a concrete instance method even
            // when the implementation is static.
            final ModifierGroup modifiers = methodImpl.getModifiers().copy()
                    .removeModifiers(ModifierTypeInfos.STATIC, ModifierTypeInfos.ABSTRACT)
                    .addModifiers(ModifierTypeInfos.BRIDGE)
                    .build();

            Statement root = new SimpleStatement(definingNode, SimpleStatement.Returnable.YES) {
                @Override
                public void emit(Emitter emitter) {
                    // this is loaded only for an instance target. Arguments still start at slot 1
                    // because the bridge itself is an instance method.
                    if (!methodImpl.getModifiers().has(ModifierTypeInfos.STATIC)) {
                        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    }

                    // Add args.
                    for (int i = 0; i < methodImpl.getParameterTypes().size(); i++) {
                        emitter.emitVar(Locations.NONE, Opcodes.ALOAD, i + 1);

                        // Each argument is converted between the bridge's parameter type and the
                        // implementation's. For example, with two parameters, slot 1 is loaded and
                        // converted, then slot 2.
                        TypeConversion.emit(
                                Locations.NONE, emitter, parameters.get(i).getType(), methodImpl.getParameterTypes().get(i));
                    }

                    // A static implementation is called with invokestatic. Otherwise invokespecial
                    // binds directly to the implementation on its declaring type.
                    final int opcode = methodImpl.getModifiers().has(ModifierTypeInfos.STATIC) ?
                            Opcodes.INVOKESTATIC : Opcodes.INVOKESPECIAL;

                    final AsmMethod bridge = AsmMethod.builder()
                            .setOpcode(opcode)
                            .setDefiningTypeAsBytecodeMethodName(methodImpl.getDefiningType())
                            .setFunction(methodImpl.getMangledCanonicalName())
                            .setSignature(methodImpl.getSignature())
                            .build();

                    emitter.emit(Locations.NONE, bridge);

                    // Converts between the implementation's return type and the bridge's, passing
                    // the two types in the same order as the argument conversions.
                    TypeConversion.emit(Locations.NONE, emitter, returnType, methodImpl.getReturnType());

                    // The return opcode depends on whether the implementation returns a value, and
                    // any value is returned with ARETURN.
                    emitter.emit(Locations.NONE, methodImpl.hasReturnValue() ? Opcodes.ARETURN : Opcodes.RETURN);
                }
            };

            return MethodFactory.create(definingNode, StandardMethodInfo.builder()
                    .setDefiningType(definingNode.getDefiningType())
                    .setReturnType(returnType)
                    .setName(name)
                    .setModifiers(modifiers)
                    .setGenerated(Generated.BRIDGE)
                    .copyParameters(parameters),
                    root);
        }

        /**
         * A value-returning bridge for a user generic interface returns Object. Otherwise List,
         * Set and Map return types are kept whole, and any other type is reduced to its root type.
         * For example, a void method on a generic interface skips the Object case and goes through
         * the switch.
         */
        private TypeInfo createReturnType(boolean isUserGenericInterface) {
            if (isUserGenericInterface && methodImpl.hasReturnValue()) {
                return TypeInfos.OBJECT;
            }
            switch (methodInterface.getReturnType().getBasicType()) {
                case LIST:
                case SET:
                case MAP:
                    return methodInterface.getReturnType();
                default:
                    return GenericTypeInfoUtil.getRootType(methodInterface.getReturnType());
            }
        }
    }
}
