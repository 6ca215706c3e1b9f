/*
 * Carries the result of compiling one type: its TypeInfo, emitted bytes, a BitSet of lines,
 * optional trigger data, and the outputs of its nested types keyed by bytecode name. Instances
 * come only from Builder: addInnerType is called for each nested compilation, then build assembles
 * those entries into a case-insensitive map and copies every field. Nested outputs may not have
 * nested outputs of their own, so there is one level of nesting.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.ast.compilation.Compilation;
import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.common.iterable.CaseInsensitiveMap;
import apex.jorje.semantic.common.iterable.MoreIterables;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

public class CompilationOutput {

    private final TypeInfo type;
    private final ExtendedTriggerInfo triggerInfo;
    private final byte[] bytes;
    private final Map<String, CompilationOutput> innerOutputs;
    /**
     * Like bytes and triggerInfo, null unless the matching builder setter was called.
     */
    private final BitSet lines;

    private CompilationOutput(Builder builder) {
        type = builder.type;
        triggerInfo = builder.triggerInfo;
        bytes = builder.bytes;
        innerOutputs = builder.innerOutputs;
        lines = builder.lines;
    }

    public static Builder builder(TypeInfo type) {
        return new Builder(type);
    }

    public TypeInfo getType() {
        return type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @SfdcCalled
    public ExtendedTriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    @SfdcCalled
    public BitSet getLines() {
        return lines;
    }

    public Map<String, CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    /**
     * Pairs the SObject type with its trigger usages; created only through Builder.setTriggerInfo.
     */
    public static class ExtendedTriggerInfo {

        private final SObjectTypeInfo entityTypeInfo;
        private final List<TriggerUsage> usages;

        private ExtendedTriggerInfo(SObjectTypeInfo entityTypeInfo, List<TriggerUsage> usages) {
            this.entityTypeInfo = entityTypeInfo;
            this.usages = usages;
        }

        @SfdcCalled
        public SObjectTypeInfo getEntityTypeInfo() {
            return entityTypeInfo;
        }

        @SfdcCalled
        public List<TriggerUsage> getUsages() {
            return usages;
        }
    }

    public static class Builder {

        private final TypeInfo type;
        private final CaseInsensitiveMap.Builder<CompilationOutput> innerOutputsBuilder;

        private ExtendedTriggerInfo triggerInfo;
        private Map<String, CompilationOutput> innerOutputs;
        private byte[] bytes;
        private BitSet lines;

        private Builder(TypeInfo type) {
            this.type = type;
            this.innerOutputsBuilder = CaseInsensitiveMap.builder();
        }

        public CompilationOutput build() {
            // The map is assembled from whatever addInnerType recorded before this call.
            innerOutputs = MoreIterables.toEmpty(this.innerOutputsBuilder.build());
            return new CompilationOutput(this);
        }

        public Builder addInnerType(Compilation innerType) {
            // Keys are bytecode names compared without case, so CodeUnit.getOutput(name) ignores
            // case and two names differing only in case share one entry.
            this.innerOutputsBuilder.put(
                    innerType.getOutput().getType().getBytecodeName(),
                    innerType.getOutput());

            // Enforces a single nesting level: an inner type's output must itself have no inner
            // outputs.
            assert innerType.getOutput().getInnerOutputs().isEmpty()
                    : "inner type cannot have inner types";

            return this;
        }

        public Builder setTriggerInfo(SObjectTypeInfo entityTypeInfo,
                                      List<TriggerUsage> usages) {
            this.triggerInfo = new ExtendedTriggerInfo(entityTypeInfo, usages);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        public Builder setLines(BitSet lines) {
            this.lines = lines;
            return this;
        }
    }
}
