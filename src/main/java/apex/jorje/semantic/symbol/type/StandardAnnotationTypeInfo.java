/*
 * Annotation type symbol, made only through its builder. It dispatches to the annotation overload
 * of a ModifierOrAnnotationVisitor, which is how callers tell it apart from a plain modifier.
 */
package apex.jorje.semantic.symbol.type;

import apex.jorje.semantic.symbol.type.visitor.ModifierOrAnnotationVisitor;

/**
 * An annotation known to the compiler.
 */
public class StandardAnnotationTypeInfo extends ModifierOrAnnotationTypeInfo {

    private StandardAnnotationTypeInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(ModifierOrAnnotationVisitor<T> visitor) {
        return visitor.visit(this);
    }

    public static class Builder extends ModifierOrAnnotationTypeInfo.Builder<Builder, StandardAnnotationTypeInfo> {
        private Builder() {}

        @Override
        public StandardAnnotationTypeInfo build() {
            return new StandardAnnotationTypeInfo(this);
        }
    }
}
