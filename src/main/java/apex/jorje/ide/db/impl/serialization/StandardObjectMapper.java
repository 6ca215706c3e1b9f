/*
 * Converts objects to and from graph vertices by looking up a mapper in an immutable map keyed by
 * Class and delegating to it. The shared INSTANCE registers mappers for TypeNameProvider, TypeInfo
 * and SourceFile. Lookup uses the exact class passed in, not the object's runtime class or its
 * supertypes.
 */
package apex.jorje.ide.db.impl.serialization;

import apex.jorje.ide.db.api.exception.MissingSerializerException;
import apex.jorje.ide.db.api.operation.GraphOperations;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.naming.TypeNameProvider;

import com.google.common.collect.ImmutableMap;
import com.tinkerpop.blueprints.Vertex;

import java.util.Optional;

/**
 * Maps objects to and from graph vertices using the mapper
 * registered for their class.
 */
public class StandardObjectMapper implements ObjectMapper {
    private static final ImmutableMap<Class<?>, Mapper<?>> DEFAULT_MAPPERS
            = ImmutableMap.<Class<?>, Mapper<?>>builder()
            .put(TypeNameProvider.class, new GenericInterfaceMapper<TypeNameProvider>())
            .put(TypeInfo.class, new TypeInfoMapper())
            .put(SourceFile.class, new SourceFileMapper())
            .build();

    public static final ObjectMapper INSTANCE = new StandardObjectMapper(DEFAULT_MAPPERS);
    private final ImmutableMap<Class<?>, Mapper<?>> mappers;

    /**
     * Package-private, so other mapper sets can be supplied only from within this package.
     */
    StandardObjectMapper(final ImmutableMap<Class<?>, Mapper<?>> mappers) {
        this.mappers = mappers;
    }

    @Override
    public <T> T deserialize(final GraphOperations graph, final Class<T> klass, final Vertex vertex) {
        // No missing-mapper check here: an unregistered class makes get return null, so the call
        // throws NullPointerException rather than MissingSerializerException.
        return (T) mappers.get(klass).deserialize(graph, vertex);
    }

    @Override
    public <T> Vertex serialize(final GraphOperations graph, final Class<? extends T> klass, final T object) {
        // An unregistered class gives an empty Optional and a MissingSerializerException naming
        // that class; the raw Mapper cast lets an object of type T reach a mapper of unknown type.
        return Optional.ofNullable((Mapper) mappers.get(klass))
                .map(mapper -> mapper.serialize(graph, object))
                .orElseThrow(() -> new MissingSerializerException(klass));
    }
}
