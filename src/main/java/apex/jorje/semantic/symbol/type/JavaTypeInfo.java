/*
 * Wraps a Java Class object as a type; the type's names are taken from that class when setJavaType
 * is called. The class is kept and returned unchanged by getJavaType.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.TypeInfoVisitor;

/**
 * A Java class named from trusted code; its static methods are callable.
 */
public class JavaTypeInfo extends AbstractTypeInfo {
    private final Class<?> javaType;

    private JavaTypeInfo(Builder builder) {
        super(builder);
        this.javaType = builder.javaType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Class<?> getJavaType() {
        return javaType;
    }

    @Override
    public <T> T accept(TypeInfoVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends AbstractTypeInfo.Builder<Builder, JavaTypeInfo> {
        private Class<?> javaType;

        private Builder() {}

        /**
         * Also names the type after the class.
         */
        public Builder setJavaType(Class<?> javaType) {
            this.javaType = javaType;
            // The class is stored first, and then setNameViaClass names the builder from that same
            // class; its result is returned to continue the chain.
            return setNameViaClass(javaType);
        }

        @Override
        public JavaTypeInfo build() {
            return new JavaTypeInfo(this);
        }
    }
}
