/*
 * A trigger field symbol made only through its builder; visitors go to the trigger field overload.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.symbol.member.Member;

/**
 * A field declared in a trigger; it lives on the trigger instance.
 */
public class TriggerFieldInfo extends AbstractFieldInfo {

    private TriggerFieldInfo(Builder builder) {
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
        // Same kind as a class field, so messages call it a Field.
        return Member.Type.FIELD;
    }

    public static class Builder extends AbstractFieldInfo.Builder<Builder, TriggerFieldInfo> {
        private Builder() {}

        @Override
        protected TriggerFieldInfo creator() {
            return new TriggerFieldInfo(this);
        }
    }
}
