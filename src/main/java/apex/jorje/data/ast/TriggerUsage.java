package apex.jorje.data.ast;

import apex.jorje.data.Location;

/**
 * One when-action pair of a trigger, e.g. before insert.
 */
public final class TriggerUsage {
    public final Location loc;
    public final TriggerWhen when;
    public final TriggerAction action;

    /**
     * Stores the arguments as given; nothing here checks them for null.
     */
    public TriggerUsage(Location loc, TriggerWhen when, TriggerAction action) {
        this.loc = loc;
        this.when = when;
        this.action = action;
    }
}
