/*
 * A concrete property symbol made only through its builder's creator; it sends visitors to its own
 * overload and takes its member kind and backing field from the abstract base.
 */
package apex.jorje.semantic.symbol.member.variable;

/**
 * A property declared in a class or anonymous block.
 */
public class StandardPropertyInfo extends AbstractPropertyInfo {

    private StandardPropertyInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractPropertyInfo.Builder<Builder, StandardPropertyInfo> {
        private Builder() {}

        @Override
        protected StandardPropertyInfo creator() {
            return new StandardPropertyInfo(this);
        }
    }
}
