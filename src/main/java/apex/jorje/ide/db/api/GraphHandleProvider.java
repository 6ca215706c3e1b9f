package apex.jorje.ide.db.api;

/**
 * Names one graph; the handle is appended to the storage prefix to make the graph's URL.
 */
@FunctionalInterface
public interface GraphHandleProvider {
    /**
     * The handle makes the URL, so equal handles name the same graph and different handles name
     * different graphs.
     */
    String getHandle();
}
