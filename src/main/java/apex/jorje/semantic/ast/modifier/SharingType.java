package apex.jorje.semantic.ast.modifier;

/**
 * The sharing mode code runs in. Its name is handed to the runtime when the mode is pushed.
 */
public enum SharingType {
    /**
     * The constant names are passed to the runtime, so renaming a constant changes the value the
     * runtime receives.
     */
    WITH_SHARING,
    WITHOUT_SHARING,
    /** Keeps the mode of the caller. */
    INHERIT
}
