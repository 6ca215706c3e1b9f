/*
 * Adds to a field symbol the property descriptor it was declared with and the AST field that backs
 * it, both taken from a builder that each concrete subclass extends with its own creator. The
 * member kind is always PROPERTY.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.PropertyDescriptor;
import apex.jorje.semantic.symbol.member.Member;

/**
 * What the properties of classes and of triggers share: the declaring property and its backing
 * field.
 */
public abstract class AbstractPropertyInfo extends AbstractFieldInfo implements PropertyInfo {
    private final PropertyDescriptor property;
    private final Field underlyingField;

    protected AbstractPropertyInfo(Builder<?, ?> builder) {
        super(builder);
        this.property = builder.property;
        this.underlyingField = builder.underlyingField;
    }

    @Override
    public PropertyDescriptor getProperty() {
        return property;
    }

    /** The backing field; null for properties made by the compiler without one. */
    public FieldInfo getUnderlyingField() {
        // The symbol is looked up on the AST node at each call instead of being stored when the
        // property is built.
        return underlyingField == null ? null : underlyingField.getFieldInfo();
    }

    @Override
    public Member.Type getMemberType() {
        return Member.Type.PROPERTY;
    }

    /**
     * Self-typed builder: B is the concrete builder, so the setters chain and return it. The
     * unchecked casts hold only while each subclass passes itself as B.
     */
    public abstract static class Builder<B extends Builder<B, I>, I extends AbstractPropertyInfo>
            extends AbstractFieldInfo.Builder<B, I> {
        private PropertyDescriptor property;
        private Field underlyingField;

        public B setProperty(PropertyDescriptor property) {
            this.property = property;
            return (B) this;
        }

        public B setUnderlyingField(Field underlyingField) {
            this.underlyingField = underlyingField;
            return (B) this;
        }
    }
}
