/*
 * Describes a type the compiler names directly, with a lookup name made by splitting its Apex name
 * on dots; for example, "a.b.c" gives the parts a, b and c. Type arguments given to the builder
 * are kept as an immutable list, empty by default.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * A runtime or system type that the compiler names directly. The real type is found by its lookup
 * name, the parts of its Apex name.
 */
public class InternalTypeInfo extends AbstractTypeInfo {
    private final List<TypeInfo> typeArguments;
    private final List<String> lookupName;

    private InternalTypeInfo(Builder builder) {
        super(builder);
        this.typeArguments = builder.typeArguments;
        // This runs after super so that getApexName is already set. A name without dots gives a
        // one-element list, and Splitter keeps empty parts, so "a..b" yields three parts.
        this.lookupName = Splitter.on('.').splitToList(getApexName());
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getLookupName() {
        return lookupName;
    }

    @Override
    public List<TypeInfo> getTypeArguments() {
        return typeArguments;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, InternalTypeInfo> {
        /**
         * Left empty unless setTypeArguments is called.
         */
        private List<TypeInfo> typeArguments = ImmutableList.of();

        private Builder() {}

        public Builder setTypeArguments(TypeInfo... typeArguments) {
            this.typeArguments = ImmutableList.copyOf(typeArguments);
            return this;
        }

        @Override
        public InternalTypeInfo build() {
            return new InternalTypeInfo(this);
        }
    }
}
