package apex.jorje.ide.db.api;

import apex.jorje.ide.db.api.operation.GraphOperations;

/**
 * Opens, checks and drops the graphs named by handles.
 */
public interface GraphDatabaseService {
    /**
     * Opens the graph of the handle in a transaction, creating it with its schema first if needed.
     */
    GraphOperations getOrCreate(GraphHandleProvider handle);

    /**
     * Like {@link #getOrCreate} but without a transaction, for bulk loading.
     */
    GraphOperations getOrCreateNoTx(GraphHandleProvider handle);

    /**
     * Tells whether the handle's graph is there, without creating it as the getOrCreate methods
     * would.
     */
    boolean exists(GraphHandleProvider handle);

    void drop(GraphHandleProvider handle);
}
