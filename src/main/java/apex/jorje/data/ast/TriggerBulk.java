package apex.jorje.data.ast;

/**
 * The bulk keyword of a trigger.
 */
public final class TriggerBulk {
}
