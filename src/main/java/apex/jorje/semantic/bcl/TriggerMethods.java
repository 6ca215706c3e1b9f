package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.type.InternalTypeInfos;

/**
 * The running trigger, whose instance holds the trigger's fields.
 */
public final class TriggerMethods {
    private TriggerMethods() {}

    /**
     * Static and argument-free, so the stack needs nothing before the call.
     */
    public static AsmMethod getTriggerInstance() {
        return AsmMethod.staticCall(InternalTypeInfos.TRIGGER, "getTriggerInstance", InternalTypeInfos.TRIGGER);
    }
}
