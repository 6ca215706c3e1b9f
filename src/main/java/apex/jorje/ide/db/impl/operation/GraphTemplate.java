/*
 * Carries out graph operations on one Blueprints graph. Lookups go straight to the graph by
 * property key and value, while reads and writes of objects go through the shared standard mapper,
 * to which the template passes itself, so a mapper can call back into it to add or save more
 * vertices. Saves pass through the session, so a second save of the same object in the same graph
 * returns the vertex made the first time.
 */
package apex.jorje.ide.db.impl.operation;

import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.serialization.StandardObjectMapper;
import apex.jorje.ide.db.impl.session.Session;
import apex.jorje.semantic.compiler.SourceFile;

import com.google.common.collect.Streams;
import com.tinkerpop.blueprints.Graph;
import com.tinkerpop.blueprints.Vertex;

import java.util.Optional;

/**
 * The {@link GraphOperations} over one Blueprints graph; objects go to and from vertices through
 * {@link StandardObjectMapper#INSTANCE}.
 */
public final class GraphTemplate implements GraphOperations {
    private final Graph graph;
    private final Session session;

    public GraphTemplate(final Graph graph, final Session session) {
        this.graph = graph;
        this.session = session;
    }

    @Override
    public Optional<Vertex> findOne(final String key, final Object value) {
        // Only the first match is taken, in whatever order the graph yields them; with no match
        // the result is empty.
        return Streams.stream(graph.getVertices(key, value)).findFirst();
    }

    @Override
    public <T> Optional<T> findOne(final String key, final Object value, final Class<T> klass) {
        return findOne(key, value).map(vertex -> load(vertex, klass));
    }

    @Override
    public Vertex addVertex(final String className) {
        return graph.addVertex(className);
    }

    @Override
    public <T> Vertex save(final T object, final Class<? extends T> klass) {
        // The supplier runs only when the session has no vertex recorded for this object in this
        // graph, so the mapper serializes each object at most once per graph; klass picks the
        // mapper, not the object's runtime class.
        return session.getOrSave(graph, object, () -> StandardObjectMapper.INSTANCE.serialize(this, klass, object));
    }

    @Override
    public Vertex save(final SourceFile sourceFile) {
        // Any SourceFile goes through the SourceFile mapper, whatever its runtime class.
        return save(sourceFile, SourceFile.class);
    }

    @Override
    public <T> T load(final Vertex vertex, final Class<T> klass) {
        return StandardObjectMapper.INSTANCE.deserialize(this, klass, vertex);
    }

    @Override
    public void close() {
        // Shutting a transactional graph down commits its transaction.
        graph.shutdown();
    }
}
