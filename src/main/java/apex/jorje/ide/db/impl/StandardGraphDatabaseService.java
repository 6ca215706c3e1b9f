/*
 * Opens, checks and drops OrientDB graphs whose URL is the configured storage prefix followed by
 * the handle's string. Each call builds a fresh factory without a pool for that URL. Both
 * getOrCreate variants run the configured SQL schema script on a non-transactional graph only when
 * the database does not yet exist. They then wrap a transactional or non-transactional graph,
 * together with the shared session, in a GraphTemplate.
 */
package apex.jorje.ide.db.impl;

import apex.jorje.ide.db.api.GraphDatabaseService;
import apex.jorje.ide.db.api.GraphHandleProvider;
import apex.jorje.ide.db.api.exception.SchemaInitializationException;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.ide.db.impl.operation.GraphTemplate;
import apex.jorje.ide.db.impl.session.Session;

import com.orientechnologies.orient.core.command.script.OCommandScript;
import com.orientechnologies.orient.core.intent.OIntentMassiveInsert;
import com.tinkerpop.blueprints.impls.orient.OrientGraphFactory;

/**
 * A {@link GraphDatabaseService} implementation backed by OrientDB graphs
 * whose URLs are built from the graph storage prefix and a graph handle.
 */
public final class StandardGraphDatabaseService implements GraphDatabaseService {
    /**
     * This can be thought of as a singleton instance.
     */
    public static final StandardGraphDatabaseService INSTANCE
            = new StandardGraphDatabaseService(Configuration.DEFAULT);
    /**
     * Prefix of every graph URL; the handle is appended directly, with no separator added.
     */
    private final String graphStorage;
    /**
     * SQL script run once for each newly created database to set up its schema.
     */
    private final String graphSchema;
    /**
     * One session passed to every GraphTemplate this service hands out.
     */
    private final Session session;

    StandardGraphDatabaseService(final Configuration configuration) {
        this.graphStorage = configuration.graphStorage;
        this.graphSchema = configuration.graphSchema;
        this.session = configuration.session;
    }

    @Override
    public GraphOperations getOrCreate(final GraphHandleProvider handle) {
        // Factories here have no pool: a pooled factory creates the database as soon as exists() asks.
        final var factory = new OrientGraphFactory(constructGraphUrl(handle), false);
        // The schema script runs only when the database is absent, so a later call for the same
        // handle reopens the graph without running it again.
        if (!factory.exists()) {
            initializeSchema(factory);
        }
        return new GraphTemplate(factory.getTx(), session);
    }

    @Override
    public GraphOperations getOrCreateNoTx(final GraphHandleProvider handle) {
        final var factory = new OrientGraphFactory(constructGraphUrl(handle), false);
        if (!factory.exists()) {
            initializeSchema(factory);
        }
        // The massive-insert intent is declared after schema setup, so it affects the returned
        // graph but not the schema script.
        factory.declareIntent(new OIntentMassiveInsert());
        return new GraphTemplate(factory.getNoTx(), session);
    }

    @Override
    public boolean exists(final GraphHandleProvider handle) {
        return new OrientGraphFactory(constructGraphUrl(handle), false).exists();
    }

    @Override
    public void drop(final GraphHandleProvider handle) {
        final var factory = new OrientGraphFactory(constructGraphUrl(handle), false);
        // Dropping a graph that does not exist does nothing rather than failing.
        if (factory.exists()) {
            factory.drop();
        }
    }

    private void initializeSchema(final OrientGraphFactory factory) {
        final var noTx = factory.getNoTx();
        try {
            noTx.command(new OCommandScript("sql", graphSchema)).execute();
        } catch (final Exception e) {
            // Any failure of the script is wrapped, so callers see a single exception type.
            throw new SchemaInitializationException(e);
        } finally {
            // Runs whether or not the script succeeded, closing the graph used only for setup.
            noTx.shutdown();
        }
    }

    private String constructGraphUrl(final GraphHandleProvider handle) {
        // Example: prefix "memory:" and handle "abc" give "memory:abc".
        return String.format(graphStorage + "%s", handle.getHandle());
    }
}
