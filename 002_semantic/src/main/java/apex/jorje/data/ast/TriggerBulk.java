package apex.jorje.data.ast;

/**
 * The bulk keyword of a trigger.
 */
public final class TriggerBulk {
    public TriggerBulk() {
    }

    public static TriggerBulk _TriggerBulk() {
        return new TriggerBulk();
    }
}
