/*
 * Adds an int of JVM access flags to the shared modifier-or-annotation fields. The flags are set
 * through its own builder and default to 0, and the class answers the modifier-or-annotation
 * visitor with its own visit overload.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

/**
 * A modifier keyword, with the JVM access flags it sets.
 */
public class ModifierTypeInfo extends ModifierOrAnnotationTypeInfo {
    private final int opcode;

    private ModifierTypeInfo(Builder builder) {
        super(builder);
        this.opcode = builder.opcode;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The JVM access flags, 0 for a modifier that has none.
     */
    public int getOpcode() {
        return opcode;
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends ModifierOrAnnotationTypeInfo.Builder<Builder, ModifierTypeInfo> {
        /**
         * Stays 0 unless setOpcode is called.
         */
        private int opcode;

        private Builder() {}

        /**
         * Flags may be combined with |; for example, the interface marker passes ACC_INTERFACE |
         * ACC_ABSTRACT.
         */
        public Builder setOpcode(int opcode) {
            this.opcode = opcode;
            return this;
        }

        @Override
        public ModifierTypeInfo build() {
            return new ModifierTypeInfo(this);
        }
    }
}
