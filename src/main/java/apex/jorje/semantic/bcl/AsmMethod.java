/*
 * Describes one call instruction for the emitter to write. Callers build it through the Builder or
 * through the staticCall, virtualCall and call shortcuts, and then read its public final fields.
 * The signature is either set whole or, when only the return and parameter types are given, made
 * from the function name at build time. definerInterface depends on the opcode alone.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.method.InvocationType;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import org.objectweb.asm.Opcodes;

/**
 * One method call instruction: the owner's internal name, the method name, its signature (whose
 * value is the descriptor) and the invoke opcode. An opcode of -1 is emitted as invokedynamic.
 */
public final class AsmMethod {
    public final int opcode;
    public final String definingType;
    public final String function;
    public final Signature signature;
    /**
     * True only for INVOKEINTERFACE, so a static or special call on an interface owner leaves it
     * false.
     */
    public final boolean definerInterface;

    private AsmMethod(Builder builder) {
        this.opcode = builder.opcode;
        this.definingType = builder.definingType;
        this.function = builder.function;
        // A signature set whole is used as it is. setSignature(types) clears it to null, so
        // whichever setSignature ran last decides.
        this.signature = builder.signature != null
                ? builder.signature
                : SignatureFactory.create(builder.function, builder.returnType, builder.parameterTypes);
        this.definerInterface = opcode == Opcodes.INVOKEINTERFACE;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A static call on the runtime class that holds the owner's methods.
     */
    static AsmMethod staticCall(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        return builder().invokeStatic().setDefiningTypeAsBytecodeMethodName(owner)
                .setFunction(function).setSignature(returnType, parameterTypes).build();
    }

    /**
     * A call of an instance method of the owner's own class, through invokeinterface when the
     * owner is an interface.
     */
    static AsmMethod virtualCall(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        // An owner of unit type INTERFACE gives INVOKEINTERFACE; every other owner gives
        // INVOKEVIRTUAL.
        return call(owner.getUnitType() == UnitType.INTERFACE ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL,
                owner, function, returnType, parameterTypes);
    }

    static AsmMethod call(int opcode, TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameterTypes) {
        // Unlike staticCall, the owner here is named by getBytecodeName, its own class.
        return builder().setOpcode(opcode).setDefiningTypeAsBytecodeName(owner)
                .setFunction(function).setSignature(returnType, parameterTypes).build();
    }

    @Override
    public String toString() {
        // The opcode prints as its number, followed by the owner, name and descriptor, with
        // nothing between the name and the descriptor.
        return opcode + " " + definingType + "." + function + signature.getValue();
    }

    public static class Builder {
        /**
         * A builder whose opcode is never set produces an invokevirtual call.
         */
        private int opcode = Opcodes.INVOKEVIRTUAL;
        private String definingType;
        private String function;
        private Signature signature;
        private TypeInfo returnType;
        private TypeInfo[] parameterTypes;

        private Builder() {}

        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        /**
         * Any invocation type other than STATIC, SPECIAL and BOOTSTRAP becomes INVOKEVIRTUAL.
         * BOOTSTRAP stores -1, the value emitted as invokedynamic.
         */
        public Builder invoke(InvocationType invocationType) {
            switch (invocationType) {
                case STATIC:
                    return invokeStatic();
                case SPECIAL:
                    return invokeSpecial();
                case BOOTSTRAP:
                    return setOpcode(-1);
                default:
                    return setOpcode(Opcodes.INVOKEVIRTUAL);
            }
        }

        public Builder invokeStatic() {
            return setOpcode(Opcodes.INVOKESTATIC);
        }

        public Builder invokeSpecial() {
            return setOpcode(Opcodes.INVOKESPECIAL);
        }

        public Builder setDefiningTypeAsBytecodeName(TypeInfo type) {
            this.definingType = type.getBytecodeName();
            return this;
        }

        /**
         * Built-in types keep their methods in a separate runtime class; other types name their
         * own class.
         */
        public Builder setDefiningTypeAsBytecodeMethodName(TypeInfo type) {
            this.definingType = type.getBytecodeMethodName();
            return this;
        }

        public Builder setFunction(String function) {
            this.function = function;
            return this;
        }

        public Builder setSignature(Signature signature) {
            this.signature = signature;
            return this;
        }

        /**
         * The signature is named after the function when built.
         */
        public Builder setSignature(TypeInfo returnType, TypeInfo... parameterTypes) {
            // Clearing the signature lets the constructor build it from these types and the
            // function name, which may be set before or after this call.
            this.signature = null;
            this.returnType = returnType;
            this.parameterTypes = parameterTypes;
            return this;
        }

        public AsmMethod build() {
            // This check runs only with assertions enabled. Otherwise a missing owner or name
            // passes into the constructor unchecked.
            assert definingType != null && function != null : "no owner or name";
            return new AsmMethod(this);
        }
    }
}
