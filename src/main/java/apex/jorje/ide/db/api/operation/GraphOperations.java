package apex.jorje.ide.db.api.operation;

import apex.jorje.semantic.compiler.SourceFile;

import com.tinkerpop.blueprints.Vertex;

import java.util.Optional;

/**
 * What can be done with one open graph: find and add vertices, save objects as vertices and read
 * them back. Closing it commits and shuts the graph down.
 */
public interface GraphOperations extends AutoCloseable {
    /**
     * The first vertex whose property has the value; a key {@code Class.property} looks only at
     * vertices of that class.
     */
    Optional<Vertex> findOne(String key, Object value);

    /**
     * Like {@link #findOne(String, Object)}, read back as an object of the class.
     */
    <T> Optional<T> findOne(String key, Object value, Class<T> klass);

    /**
     * Adds a vertex; {@code class:Name} makes it a vertex of that class.
     */
    Vertex addVertex(String className);

    /**
     * Saves the object with the mapper of the class, once per object in this graph.
     */
    <T> Vertex save(T object, Class<? extends T> klass);

    /**
     * Uses the SourceFile mapper, and the same source file object is stored only once per graph.
     */
    Vertex save(SourceFile sourceFile);

    /**
     * Reads the vertex back with the mapper of the class.
     */
    <T> T load(Vertex vertex, Class<T> klass);

    /**
     * Narrowed to throw no checked exception, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
