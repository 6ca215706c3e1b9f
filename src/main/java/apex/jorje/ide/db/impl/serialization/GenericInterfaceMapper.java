/*
 * Stores any object as a plain vertex and reads it back as a dynamic proxy. Writing records the
 * names of the object's public interfaces whose methods are all plain getters, then one property
 * per plain getter with a non-null value. Reading loads those interfaces and answers each getter
 * call from the property under the same key, turning stored enum names back into constants.
 */
package apex.jorje.ide.db.impl.serialization;

import static com.google.common.collect.ImmutableList.toImmutableList;

import apex.jorje.ide.db.api.operation.GraphOperations;

import com.google.common.reflect.TypeToken;
import com.tinkerpop.blueprints.Vertex;

import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * Stores an object by its plain getters (see {@link Reflections}) and reads it back as a proxy of
 * its public interfaces that have only plain getters, answered from the vertex's properties.
 */
public class GenericInterfaceMapper<T> implements ObjectMapper.Mapper<T> {
    private static final String INTERFACES_KEY = "javaInterfaces";

    @Override
    @SuppressWarnings("unchecked")
    public T deserialize(final GraphOperations graph, final Vertex vertex) {
        // The vertex must have been written by serialize, which stores this list of interface
        // names.
        final List<String> names = vertex.getProperty(INTERFACES_KEY);
        // The same loader resolves the names and defines the proxy, so every stored interface must
        // be visible from it.
        final var loader = GenericInterfaceMapper.class.getClassLoader();
        final var interfaces = new Class<?>[names.size()];
        try {
            for (int i = 0; i < interfaces.length; i++) {
                // Passing false loads each interface without running its static initializer.
                interfaces[i] = Class.forName(names.get(i), false, loader);
            }
        } catch (final ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read back " + vertex, e);
        }
        return (T) Proxy.newProxyInstance(loader, interfaces, (proxy, method, args) -> {
            // equals, hashCode and toString are answered by the vertex, so a proxy's equality
            // follows its vertex rather than the stored values.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(vertex, args);
            }
            final Object value = vertex.getProperty(Reflections.INSTANCE.getKey(method));
            // A getter whose value was null when saved has no property and gets null back; an enum
            // getter stored as "CLASS" returns the constant CLASS of its return type.
            return value != null && method.getReturnType().isEnum() ? Enum.valueOf((Class) method.getReturnType(), (String) value) : value;
        });
    }

    @Override
    public Vertex serialize(final GraphOperations graph, final T object) {
        final var util = Reflections.INSTANCE;
        // The base vertex class is used, not one of the schema's classes.
        final var vertex = graph.addVertex("class:V");
        // An interface is kept only if every method it has is a plain getter, since the proxy can
        // answer nothing else.
        vertex.setProperty(INTERFACES_KEY, TypeToken.of(object.getClass()).getTypes().interfaces().rawTypes().stream()
                .filter(type -> Modifier.isPublic(type.getModifiers())
                        && Arrays.stream(type.getMethods()).allMatch(util::isPlainGetter))
                .map(Class::getName)
                .collect(toImmutableList()));
        // Enum values are stored by name.
        util.retrieveRelevantGetters(object)
                .forEach(method -> vertex.setProperty(util.getKey(method), util.getValue(method, object)));
        return vertex;
    }
}
