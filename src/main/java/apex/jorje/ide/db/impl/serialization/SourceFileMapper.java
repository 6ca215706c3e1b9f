/*
 * Maps a SourceFile to a vertex of the SourceFile schema class and back, one field per property
 * under fixed names. The namespace and version are stored as strings and parsed back, and the two
 * flags are stored as booleans.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.services.Version;

import com.tinkerpop.blueprints.Vertex;

/**
 * Stores a {@link SourceFile} as a vertex of its own class: its text, known name, namespace,
 * version and trust flags. The package version data is not stored.
 */
public class SourceFileMapper implements ObjectMapper.Mapper<SourceFile> {
    @Override
    public SourceFile deserialize(final GraphOperations graph, final Vertex vertex) {
        // The property names must match those serialize writes; the namespace is read back from
        // its toString form and the version from its enum name.
        return SourceFile.builder()
                .setBody(vertex.getProperty("body"))
                .setKnownName(vertex.getProperty("knownName"))
                .setNamespace(Namespaces.parse(vertex.<String>getProperty("namespace")))
                .setVersion(Version.valueOf(vertex.getProperty("version")))
                .setTrusted(vertex.getProperty("isTrusted"))
                .setFileBased(vertex.getProperty("isFileBased"))
                .build();
    }

    @Override
    public Vertex serialize(final GraphOperations graph, final SourceFile sourceFile) {
        // The class prefix makes the vertex one of the schema's SourceFile class.
        final var vertex = graph.addVertex("class:" + SourceFile.class.getSimpleName());
        vertex.setProperty("body", sourceFile.getBody());
        vertex.setProperty("knownName", sourceFile.getKnownName());
        // The namespace and version must be non-null, as their string forms are taken.
        vertex.setProperty("namespace", sourceFile.getNamespace().toString());
        vertex.setProperty("version", sourceFile.getVersion().name());
        vertex.setProperty("isTrusted", sourceFile.isTrusted());
        vertex.setProperty("isFileBased", sourceFile.isFileBased());
        return vertex;
    }
}
