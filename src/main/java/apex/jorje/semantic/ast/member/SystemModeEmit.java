/*
 * Wraps an Emit body in bytecode that switches the runtime sharing mode. When switching is on, it
 * pushes the sharing type's name, calls pushSystemModeInherit, stores the resulting value in a new
 * local, and runs the body in a try block whose finally loads that local back and calls
 * popSystemModeInherit. Instances come from Builder, which requires a type and a body, and
 * optional test-limit setup is emitted before everything else.
 */
package apex.jorje.semantic.ast.member;

import static org.objectweb.asm.Opcodes.ALOAD;
import static org.objectweb.asm.Opcodes.ASTORE;

import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.SharingType;
import apex.jorje.semantic.ast.modifier.SharingTypeCalculator;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.type.TypeInfo;

public class SystemModeEmit implements Emit {

    public static class Builder {
        private SharingType type;
        private boolean emit;
        private Emit body;
        /**
         * Off unless requested.
         */
        private boolean setupTestLimits = false;

        private Builder() {}

        public SystemModeEmit build() {
            assert type != null;
            assert body != null;
            return new SystemModeEmit(this);
        }

        /**
         * An explicitly given sharing type always turns switching on, even INHERIT; the type may
         * be set only once.
         */
        public Builder setType(SharingType type) {
            assert this.type == null;
            this.emit = true;
            this.type = type;
            return this;
        }

        /**
         * A type resolved from a TypeInfo turns switching on unless it resolves to INHERIT, in
         * which case the body is emitted with no wrapper.
         */
        public Builder setType(TypeInfo type) {
            assert this.type == null;
            this.type = SharingTypeCalculator.get().resolve(type);
            this.emit = this.type != SharingType.INHERIT;
            return this;
        }

        public Builder setBody(Emit body) {
            assert this.body == null;
            this.body = body;
            return this;
        }

        public Builder setBody(Statement body) {
            // Adapts a statement to Emit through its own emit method.
            return setBody(body::emit);
        }

        public Builder setSetupTestLimits(boolean setupTestLimits) {
            this.setupTestLimits = setupTestLimits;
            return this;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private SystemModeEmit(Builder builder) {
        this.type = builder.type;
        this.emit = builder.emit;
        this.body = builder.body;
        this.setupTestLimits = builder.setupTestLimits;
    }

    @Override
    public void emit(Emitter emitter) {
        if (setupTestLimits) {
            // Emitted ahead of any try block, so the finally does not cover it.
            emitter.emit(Locations.NONE, SystemMethods.setupTestLimits());
        }
        if (emit) {
            emitter.push(Locations.NONE, type.name());
            emitter.emit(Locations.NONE, SystemMethods.pushSystemModeInherit());

            // A fresh local slot in the current method keeps the value from the push call for the
            // finally block.
            int originalValuePosition = emitter.getMethodStack().peek().getLocalVariables().add();
            emitter.emitVar(Locations.NONE, ASTORE, originalValuePosition);
            emitter.getTryCatchFinallyStack().push(getFinallyEmitter(originalValuePosition));
            emitter.getTryCatchFinallyStack().startTryBlock();
        }
        body.emit(emitter);
        if (emit) {
            // Closes the try region opened above, so the finally code runs after the body.
            emitter.getTryCatchFinallyStack().endBlock();
            emitter.getTryCatchFinallyStack().pop(Emit.NOOP);
        }
    }

    /**
     * Reloads the stored value and passes it to popSystemModeInherit.
     */
    private Emit getFinallyEmitter(int originalValuePosition) {
        return emitter -> {
            emitter.emitVar(Locations.NONE, ALOAD, originalValuePosition);
            emitter.emit(Locations.NONE, SystemMethods.popSystemModeInherit());
        };
    }

    private final SharingType type;
    private final boolean emit;
    private final Emit body;
    private final boolean setupTestLimits;
}
