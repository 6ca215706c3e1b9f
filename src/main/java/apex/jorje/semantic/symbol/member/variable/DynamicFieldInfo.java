/*
 * A field whose bytecode for reads and writes is produced by emitter callbacks stored on it. It
 * also carries a namespace and a flag for use in VF expressions, all copied from its builder after
 * the base class has set name, type and modifiers.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.compiler.Namespace;
import apex.jorje.semantic.symbol.member.Member;

public class DynamicFieldInfo extends AbstractFieldInfo {

    public interface VariableEmitter {
        /**
         * Emits nothing, for fields that need no generated code on access.
         */
        static VariableEmitter NOOP = (emitter, field, context) -> {};
        void emit(Emitter emitter, DynamicFieldInfo field, VariableVisitor.Context context);
    }

    /**
     * Either emitter can be null when the builder never set it. Several factory methods set only
     * the load emitter.
     */
    private final VariableEmitter loadEmitter;
    private final VariableEmitter storeEmitter;

    private final Namespace namespace;

    private final boolean isAllowedInVfExpressions;

    private DynamicFieldInfo(Builder builder) {
        super(builder);
        this.storeEmitter = builder.storeEmitter;
        this.loadEmitter = builder.loadEmitter;
        this.namespace = builder.namespace;
        this.isAllowedInVfExpressions = builder.isAllowedInVfExpressions;
    }

    public static Builder builder() {
        return new Builder();
    }

    public VariableEmitter getLoadEmitter() {
        return loadEmitter;
    }

    public VariableEmitter getStoreEmitter() {
        return storeEmitter;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        // Dispatches to the VariableVisitor overload for dynamic fields and passes the context
        // through.
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        // Fixed to DYNAMIC whatever builder values are set.
        return Member.Type.DYNAMIC;
    }

    public boolean isAllowedInVfExpressions() {
        return this.isAllowedInVfExpressions;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, DynamicFieldInfo> {
        private VariableEmitter loadEmitter;
        private VariableEmitter storeEmitter;
        private Namespace namespace;
        /**
         * False unless set, so only builders that opt in allow use in VF expressions.
         */
        private boolean isAllowedInVfExpressions;

        /**
         * Private, so builders come only from DynamicFieldInfo.builder().
         */
        private Builder() {
            // Intentionally left blank
        }

        @Override
        public DynamicFieldInfo creator() {
            return new DynamicFieldInfo(this);
        }

        public Builder setLoadEmitter(VariableEmitter loadEmitter) {
            this.loadEmitter = loadEmitter;
            return this;
        }

        public Builder setNamespace(Namespace namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setStoreEmitter(VariableEmitter storeEmitter) {
            this.storeEmitter = storeEmitter;
            return this;
        }

        public Builder isAllowedInVfExpressions(boolean isAllowedInVfExpressions) {
            this.isAllowedInVfExpressions = isAllowedInVfExpressions;
            return this;
        }
    }

}
