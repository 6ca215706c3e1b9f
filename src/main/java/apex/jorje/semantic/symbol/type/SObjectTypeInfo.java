package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * A concrete SObject type from the host's schema, with what the schema says of it and the runtime
 * calls that read and write its fields.
 */
public class SObjectTypeInfo extends AbstractTypeInfo {
    /**
     * Metadata.DEFAULT unless the builder was given other metadata. It is null only if
     * setMetadata(null) was called.
     */
    private final Metadata metadata;

    private SObjectTypeInfo(Builder builder) {
        super(builder);
        this.metadata = builder.metadata;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The schema's limits on the type, as the host handed them to the builder; the default when none. */
    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * What the schema allows on records of the type.
     */
    public static final class Metadata {
        /**
         * Editable, with nothing disallowed, so isAllowed returns true for every operation.
         */
        public static final Metadata DEFAULT = new Metadata(true, Collections.emptySet());

        private final boolean editable;
        private final Set<DmlOperation> disallowedOperations;

        public Metadata(boolean editable, Set<DmlOperation> disallowedOperations) {
            this.editable = editable;
            // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the
            // empty case is handled apart. The copy also stops later changes to the caller's set
            // from showing through. A null set throws here.
            this.disallowedOperations = disallowedOperations.isEmpty()
                    ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(disallowedOperations));
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isAllowed(DmlOperation operation) {
            // The set lists only exceptions, so any operation not in it is allowed.
            return !disallowedOperations.contains(operation);
        }
    }

    /**
     * Runtime calls on a record, the same for every SObject type, each static on the SObject helper
     * class. Stack shapes: get
     * (record, field name) to the value; aggregate (record, field name, element type name) to a
     * list; set (record, value, field name).
     */
    public static final class MethodsForEmit {
        /**
         * Every call is owned by the SObject type, so this one instance serves all SObject types.
         */
        public static final MethodsForEmit DEFAULT = new MethodsForEmit(TypeInfos.SOBJECT);

        private final AsmMethod getValue;
        private final AsmMethod getRegularValue;
        private final AsmMethod getAggregate;
        private final AsmMethod getAggregateForSelect;
        private final AsmMethod setValue;

        private MethodsForEmit(TypeInfo owner) {
            this.getValue = call(owner, "getValue", TypeInfos.OBJECT, TypeInfos.SOBJECT, TypeInfos.STRING);
            this.getRegularValue = call(owner, "getRegularValue", TypeInfos.OBJECT, TypeInfos.SOBJECT, TypeInfos.STRING);
            this.getAggregate = call(owner, "getAggregate", TypeInfos.LIST, TypeInfos.SOBJECT, TypeInfos.STRING, TypeInfos.STRING);
            this.getAggregateForSelect = call(owner, "getAggregateForSelect", TypeInfos.LIST, TypeInfos.SOBJECT, TypeInfos.STRING, TypeInfos.STRING);
            // The value comes before the field name, unlike the getters, so emitted code must push
            // the record, then the value, then the name.
            this.setValue = call(owner, "setValue", TypeInfos.VOID, TypeInfos.SOBJECT, TypeInfos.OBJECT, TypeInfos.STRING);
        }

        /**
         * The defining class is taken from the owner's bytecode method name, which may differ from
         * its bytecode name.
         */
        private static AsmMethod call(TypeInfo owner, String function, TypeInfo returnType, TypeInfo... parameters) {
            return AsmMethod.builder().invokeStatic().setDefiningTypeAsBytecodeMethodName(owner)
                    .setFunction(function).setSignature(returnType, parameters).build();
        }

        public AsmMethod getValueMethod() {
            return getValue;
        }

        public AsmMethod getRegularValueMethod() {
            return getRegularValue;
        }

        public AsmMethod getAggregateMethod() {
            return getAggregate;
        }

        public AsmMethod getAggregateForSelectMethod() {
            return getAggregateForSelect;
        }

        public AsmMethod setValueMethod() {
            return setValue;
        }
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, SObjectTypeInfo> {
        private Metadata metadata = Metadata.DEFAULT;

        private Builder() {
            // Set in the constructor, so a later setBasicType call on the builder can still change
            // it.
            setBasicType(BasicType.SOBJECT);
        }

        public Builder setMetadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        @Override
        public SObjectTypeInfo build() {
            return new SObjectTypeInfo(this);
        }
    }
}
