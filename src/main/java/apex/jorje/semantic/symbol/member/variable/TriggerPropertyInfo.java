/*
 * A trigger property symbol. It differs from the class property only in its type, which lets
 * visitors choose the trigger property overload, and in being made through its own builder.
 */
package apex.jorje.semantic.symbol.member.variable;

/**
 * A property declared in a trigger; it lives on the trigger instance.
 */
public class TriggerPropertyInfo extends AbstractPropertyInfo {

    private TriggerPropertyInfo(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
        return visitor.visit(this, context);
    }

    public static class Builder extends AbstractPropertyInfo.Builder<Builder, TriggerPropertyInfo> {
        private Builder() {}

        @Override
        protected TriggerPropertyInfo creator() {
            return new TriggerPropertyInfo(this);
        }
    }
}
