package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.operation.GraphOperations;

import com.tinkerpop.blueprints.Vertex;

/**
 * Turns objects into graph vertices and back, by the mapper registered for their class.
 */
public interface ObjectMapper {
    <T> T deserialize(GraphOperations graph, Class<T> klass, Vertex vertex);

    <T> Vertex serialize(GraphOperations graph, Class<? extends T> klass, T object);

    /**
     * Turns objects of one class into vertices of a graph and back.
     */
    interface Mapper<T> {
        T deserialize(GraphOperations graph, Vertex vertex);

        Vertex serialize(GraphOperations graph, T object);
    }
}
