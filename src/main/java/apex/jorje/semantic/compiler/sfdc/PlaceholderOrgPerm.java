package apex.jorje.semantic.compiler.sfdc;

/** The organization permissions the compiler asks the {@link AccessEvaluator} about. */
public enum PlaceholderOrgPerm {
    /**
     * Adding a constant gives callers one more permission to answer for.
     */
    PRIVATE_API,
    VISUAL_FORCE_APEX_TESTING
}
