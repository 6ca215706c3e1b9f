package apex.jorje.semantic.compiler;

/** When a trigger runs: the timing and the operation. Before undelete does not exist. */
public enum TriggerUsage {
    /**
     * Seven values: every timing and operation pair except before undelete.
     */
    BEFORE_INSERT, BEFORE_UPDATE, BEFORE_DELETE,
    AFTER_INSERT, AFTER_UPDATE, AFTER_DELETE, AFTER_UNDELETE
}
