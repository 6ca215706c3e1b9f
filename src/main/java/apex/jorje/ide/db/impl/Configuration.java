package apex.jorje.ide.db.impl;

import apex.jorje.ide.db.impl.session.Session;

import java.nio.file.Path;

/**
 * Where graphs are stored, the schema script each new graph runs, and the session shared by the
 * graphs opened with it.
 */
public final class Configuration {
    /**
     * The vertex classes the mappers add, the edge classes they link them with, and the indexed
     * property that finds a stored type by its Apex name.
     */
    static final String GRAPH_SCHEMA = """
            CREATE CLASS TypeInfo EXTENDS V;
            CREATE PROPERTY TypeInfo.apexName STRING;
            CREATE INDEX TypeInfo.apexName NOTUNIQUE;
            CREATE CLASS SourceFile EXTENDS V;
            CREATE CLASS SuperType EXTENDS E;
            CREATE CLASS AllInterfaces EXTENDS E;
            CREATE CLASS ImmediateInterfaces EXTENDS E;
            CREATE CLASS Source EXTENDS E;
            """;

    /**
     * Graphs live on disk under the temporary folder, one folder per handle.
     */
    public static final Configuration DEFAULT = new Configuration(
            "plocal:" + Path.of(System.getProperty("java.io.tmpdir"), "apex-graphs") + "/",
            GRAPH_SCHEMA,
            new Session());

    /**
     * The prefix ends in a slash, so each handle becomes its own folder under apex-graphs.
     */
    final String graphStorage;
    /**
     * The class names here must match the mappers' "class:TypeInfo" and "class:SourceFile"
     * vertices and their edge labels.
     */
    final String graphSchema;
    /**
     * Shared by every graph opened with this configuration; it keeps separate memory per graph
     * object.
     */
    final Session session;

    /**
     * Package-private, so code outside this package can only use DEFAULT.
     */
    Configuration(final String graphStorage, final String graphSchema, final Session session) {
        this.graphStorage = graphStorage;
        this.graphSchema = graphSchema;
        this.session = session;
    }
}
