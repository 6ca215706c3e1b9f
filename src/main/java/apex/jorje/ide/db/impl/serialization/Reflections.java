package apex.jorje.ide.db.impl.serialization;

import static com.google.common.collect.ImmutableList.toImmutableList;

import com.google.common.base.CaseFormat;
import com.google.common.primitives.Primitives;
import com.google.common.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the getters of an object worth storing as vertex properties: those of its public
 * interfaces that take nothing and return a plain value (a primitive or its box, a string or an
 * enum).
 */
public final class Reflections {
    public static final Reflections INSTANCE = new Reflections();

    private Reflections() {
    }

    /**
     * The plain getters of the object's public interfaces, one per name, that give a value for it.
     */
    public List<Method> retrieveRelevantGetters(final Object object) {
        // Insertion order follows TypeToken's interface order, so the first interface declaring a
        // name wins.
        final Map<String, Method> getters = new LinkedHashMap<>();
        for (final Class<?> type : TypeToken.of(object.getClass()).getTypes().interfaces().rawTypes()) {
            // Methods of a non-public interface in another package cannot be invoked from here.
            if (Modifier.isPublic(type.getModifiers())) {
                for (final Method method : type.getMethods()) {
                    if (isPlainGetter(method)) {
                        getters.putIfAbsent(method.getName(), method);
                    }
                }
            }
        }
        // Null values are dropped because a vertex cannot hold a null property.
        return getters.values().stream()
                .filter(method -> getValue(method, object) != null)
                .collect(toImmutableList());
    }

    /**
     * The property name of a getter: {@code getApexName} gives {@code apexName}, while an
     * {@code isX} getter keeps its name.
     */
    public String getKey(final Method method) {
        final var name = method.getName();
        // getApexName gives apexName, and isTrusted stays isTrusted, matching the keys
        // SourceFileMapper writes.
        return name.startsWith("get") ? CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, name.substring(3)) : name;
    }

    /**
     * The getter's value for the object; an enum is given by its name.
     */
    public Object getValue(final Method method, final Object object) {
        try {
            final var value = method.invoke(object);
            // Enums become their name, so the property holds a plain string.
            return value instanceof Enum ? ((Enum<?>) value).name() : value;
        } catch (final ReflectiveOperationException e) {
            // An exception thrown by the getter itself also arrives here, wrapped in
            // InvocationTargetException.
            throw new IllegalStateException("Cannot read " + method, e);
        }
    }

    /**
     * Package-private because GenericInterfaceMapper uses it to choose which interfaces to record.
     */
    boolean isPlainGetter(final Method method) {
        final var name = method.getName();
        final var type = method.getReturnType();
        final var boxed = Primitives.wrap(type);
        // A bare "get" or "is" does not count. A void method fails because void wraps to Void. For
        // example, getCount returning int counts, but getChildren returning a List does not.
        return !Modifier.isStatic(method.getModifiers())
                && method.getParameterCount() == 0
                && (name.startsWith("get") && name.length() > 3 || name.startsWith("is") && name.length() > 2)
                && (Primitives.isWrapperType(boxed) && boxed != Void.class || type == String.class || type.isEnum());
    }
}
