/*
 * A concrete field symbol built through the shared field builder. The private constructor means
 * instances come only from the builder's creator, and visitors are sent to their standard field
 * overload.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in a class, interface or enum, or an enum value.
 */
public class StandardFieldInfo extends AbstractFieldInfo {

    private StandardFieldInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    @Override
    public Member.Type getMemberType() {
        // Class fields and enum values both report the FIELD kind.
        return Member.Type.FIELD;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, StandardFieldInfo> {
        private Builder() {}

        @Override
        protected StandardFieldInfo creator() {
            return new StandardFieldInfo(this);
        }
    }
}
