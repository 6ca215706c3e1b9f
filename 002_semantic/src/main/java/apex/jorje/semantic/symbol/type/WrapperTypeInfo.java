package apex.jorje.semantic.symbol.type;

/**
 * A standard type backed by a Java class; a wrapper with a class is equivalent to the Java types
 * that class accepts.
 */
public class WrapperTypeInfo extends StandardTypeInfoImpl {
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
