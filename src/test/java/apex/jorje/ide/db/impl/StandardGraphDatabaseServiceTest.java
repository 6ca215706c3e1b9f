/*
 * Exercises the graph-backed type store. A compiled type is saved under a handle and read back
 * through a new session, and saving it a second time reuses the same vertex. The object mapper
 * refuses a class it has no mapper for, a bad schema script fails when the graph is opened, and a
 * graph exists only from its creation until it is dropped. All tests share one service rooted in a
 * JUnit temporary folder and one type, Square, compiled once before any test runs. Each test uses
 * its own handle name and drops its graph when done, mostly in a finally block.
 */
package apex.jorje.ide.db.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apex.jorje.data.Locations;
import apex.jorje.ide.db.api.GraphHandleProvider;
import apex.jorje.ide.db.api.entities.VirtualTypeInfo;
import apex.jorje.ide.db.api.exception.MissingSerializerException;
import apex.jorje.ide.db.api.exception.SchemaInitializationException;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.serialization.StandardObjectMapper;
import apex.jorje.ide.db.impl.serialization.TypeInfoMapper;
import apex.jorje.ide.db.impl.session.Session;
import apex.jorje.semantic.compiler.ApexCompiler;
import apex.jorje.semantic.compiler.CompilationInput;
import apex.jorje.semantic.compiler.Namespaces;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.stubs.StubAccessEvaluator;
import apex.jorje.stubs.StubQueryValidator;
import apex.jorje.stubs.StubSymbolProvider;

import com.tinkerpop.blueprints.Vertex;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandardGraphDatabaseServiceTest {
    @TempDir
    static Path folder;
    private static StandardGraphDatabaseService graphs;
    private static TypeInfo square;

    @BeforeAll
    static void compileSquare() {
        graphs = service(Configuration.GRAPH_SCHEMA);
        // The three sources are compiled together so that Square's parent class and interface
        // resolve, and index 2 picks Square, the third source.
        square = ApexCompiler.builder()
                .setInput(new CompilationInput(Stream.of(
                                "public virtual class Base {}",
                                "public interface Shape {}",
                                "public class Square extends Base implements Shape {}")
                        .map(body -> SourceFile.builder().setBody(body).build())
                        .toList(),
                        new StubSymbolProvider(""), new StubAccessEvaluator(Namespaces.EMPTY),
                        new StubQueryValidator(), null))
                .build()
                .compileThrowErrors()
                .get(2)
                .getType();
    }

    private static StandardGraphDatabaseService service(final String schema) {
        // The database URL is "plocal:" followed by the temporary folder path, and the schema text
        // is passed on, so the broken-schema test can supply its own script.
        return new StandardGraphDatabaseService(new Configuration("plocal:" + folder + "/", schema, new Session()));
    }

    @Test
    void savedTypeReadsBackWithItsParentsAndSource() {
        final GraphHandleProvider handle = () -> "read";
        try {
            // Saving and reading use two separate getOrCreate sessions, so the read must come from
            // the stored graph and not from the session that wrote it.
            try (GraphOperations graph = graphs.getOrCreate(handle)) {
                graph.save(square, TypeInfo.class);
            }
            try (GraphOperations graph = graphs.getOrCreate(handle)) {
                final TypeInfo read = graph.findOne(TypeInfoMapper.APEX_NAME_KEY, "Square", TypeInfo.class).orElseThrow();
                // The type read back is a VirtualTypeInfo, so it is compared with square through
                // its name, parents and location rather than as a whole.
                assertInstanceOf(VirtualTypeInfo.class, read);
                assertEquals("Square", read.getApexName());
                assertEquals("Base", read.parents().superType().getApexName());
                assertEquals(List.of("Shape"),
                        read.parents().immediateInterfaces().stream().map(TypeInfo::getApexName).toList());
                assertTrue(read.getCodeUnitDetails().isApexSourceBased());
                assertTrue(Locations.isReal(read.getCodeUnitDetails().getLoc()));
                // The stored location must be real and must match the compiled one exactly.
                assertEquals(square.getCodeUnitDetails().getLoc(), read.getCodeUnitDetails().getLoc());
            }
        } finally {
            graphs.drop(handle);
        }
    }

    @Test
    void savingATypeAgainFindsItsFirstVertex() {
        final GraphHandleProvider handle = () -> "twice";
        try {
            final Vertex first;
            try (GraphOperations graph = graphs.getOrCreate(handle)) {
                // The vertex ids are compared across two sessions: saving the same type again
                // returns the vertex the first save created.
                first = graph.save(square, TypeInfo.class);
            }
            try (GraphOperations graph = graphs.getOrCreate(handle)) {
                assertEquals(first.getId(), graph.save(square, TypeInfo.class).getId());
            }
        } finally {
            graphs.drop(handle);
        }
    }

    @Test
    void objectWithoutMapperIsRefused() {
        assertThrows(MissingSerializerException.class,
                () -> StandardObjectMapper.INSTANCE.serialize(null, String.class, "text"));
    }

    @Test
    void failingSchemaScriptIsReported() {
        final GraphHandleProvider handle = () -> "broken";
        // The script extends a class that does not exist, so setting up the schema on first open
        // fails, and drop still runs in finally.
        final var broken = service("CREATE CLASS Broken EXTENDS Missing;");
        try {
            assertThrows(SchemaInitializationException.class, () -> broken.getOrCreate(handle));
        } finally {
            broken.drop(handle);
        }
    }

    @Test
    void graphExistsUntilDropped() {
        final GraphHandleProvider handle = () -> "dropped";
        assertFalse(graphs.exists(handle));
        // getOrCreateNoTx alone creates the graph, and closing it right away shows that existence
        // does not depend on an open handle.
        graphs.getOrCreateNoTx(handle).close();
        assertTrue(graphs.exists(handle));
        graphs.drop(handle);
        assertFalse(graphs.exists(handle));
    }
}
