package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A standard type backed by a Java class; a wrapper with a class is equivalent to the Java types
 * that class accepts.
 */
public class WrapperTypeInfo extends AbstractTypeInfo implements StandardTypeInfo {
    private final Class<?> javaType;

    private WrapperTypeInfo(Builder builder) {
        super(builder);
        this.javaType = builder.javaType;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * May be null when no Java class backs the type.
     */
    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit((StandardTypeInfo) this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, WrapperTypeInfo> {
        private Class<?> javaType;

        private Builder() {}

        public Builder setJavaType(Class<?> javaType) {
            this.javaType = javaType;
            return this;
        }

        @Override
        public WrapperTypeInfo build() {
            return new WrapperTypeInfo(this);
        }
    }
}
