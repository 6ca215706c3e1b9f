package apex.jorje.ide.db.impl.session;

import com.google.common.collect.MapMaker;
import com.tinkerpop.blueprints.Graph;
import com.tinkerpop.blueprints.Vertex;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Remembers, for each open graph, the vertex each object was saved as, so that an object shared by
 * several saved types (such as their source file) is stored once. Graphs and objects are told
 * apart by identity and forgotten once nothing else holds them.
 */
public final class Session {
    /**
     * Weak keys compare by identity, so equal but distinct objects are saved separately. Entries
     * go once the graph or the object is unreachable.
     */
    private final Map<Graph, Map<Object, Object>> vertexIds = new MapMaker().weakKeys().makeMap();

    /**
     * The vertex the object was saved as in this graph, or the vertex that save returns, which is
     * then remembered.
     */
    public Vertex getOrSave(final Graph graph, final Object object, final Supplier<Vertex> save) {
        final var ids = vertexIds.computeIfAbsent(graph, g -> new MapMaker().weakKeys().makeMap());
        final var id = ids.get(object);
        if (id != null) {
            // Only ids remembered for this same graph object are looked up here.
            return graph.getVertex(id);
        }
        // If save throws, nothing is remembered and a later call tries again.
        final var vertex = save.get();
        // The id of a vertex made in a transaction is temporary; OrientDB updates it in place when
        // the transaction commits.
        ids.put(object, vertex.getId());
        return vertex;
    }
}
