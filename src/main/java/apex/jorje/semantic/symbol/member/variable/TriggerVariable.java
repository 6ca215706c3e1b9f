package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.type.TypeInfo;

/**
 * A context variable of a trigger (new, old, isInsert, ...), read by calling its runtime function.
 */
public final class TriggerVariable {
    private final TypeInfo type;
    private final AsmMethod function;

    /**
     * Package-private, so instances are made only within this package, as TriggerVariableMap does.
     */
    TriggerVariable(TypeInfo type, AsmMethod function) {
        this.type = type;
        this.function = function;
    }

    public TypeInfo getType() {
        return type;
    }

    public AsmMethod getFunction() {
        return function;
    }
}
