package apex.jorje.semantic.ast.visitor;

/**
 * For visitors that keep their state themselves.
 */
public final class NoopScope extends Scope {
    /**
     * It holds no state, so one shared instance serves every walk.
     */
    private static final NoopScope INSTANCE = new NoopScope();

    private NoopScope() {
    }

    public static NoopScope get() {
        return INSTANCE;
    }
}
