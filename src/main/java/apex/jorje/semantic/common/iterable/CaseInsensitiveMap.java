/*
 * Wraps a backing map and lower-cases each string key on put, get, containsKey and remove, so
 * lookups ignore case; stored keys are also interned. Every other call goes to the backing map
 * unchanged through ForwardingMap. The builder fills one such map and hands out a read-only view
 * of it.
 */
package apex.jorje.semantic.common.iterable;

import apex.jorje.services.MyInterner;

import com.google.common.collect.ForwardingMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A map from strings whose keys are stored lower-cased, so every lookup ignores case. Keys read
 * back from it are lower-case.
 */
public class CaseInsensitiveMap<V> extends ForwardingMap<String, V> {
    private final Map<String, V> delegate;

    public CaseInsensitiveMap() {
        this(new HashMap<>());
    }

    /**
     * Package-private so that a subclass can pick the backing map, as LinkedCaseInsensitiveMap
     * does to keep insertion order.
     */
    CaseInsensitiveMap(final Map<String, V> delegate) {
        this.delegate = delegate;
    }

    public static <V> Builder<V> builder() {
        return new Builder<>();
    }

    @Override
    protected Map<String, V> delegate() {
        return delegate;
    }

    @Override
    public V get(final Object key) {
        return delegate.get(lower(key));
    }

    @Override
    public boolean containsKey(final Object key) {
        return delegate.containsKey(lower(key));
    }

    @Override
    public V put(final String key, final V value) {
        // A null key throws a NullPointerException here, because toLowerCase is called on it.
        return delegate.put(MyInterner.intern(key.toLowerCase()), value);
    }

    @Override
    public void putAll(final Map<? extends String, ? extends V> map) {
        // standardPutAll routes each entry through put, so bulk inserts are lower-cased too.
        // Handing the entries straight to the backing map would store the keys as given, and those
        // keys could then never be found.
        standardPutAll(map);
    }

    @Override
    public V remove(final Object key) {
        return delegate.remove(lower(key));
    }

    private static Object lower(final Object key) {
        // A non-string key passes through as is; since put stores only strings, such a key finds
        // nothing.
        return key instanceof String ? ((String) key).toLowerCase() : key;
    }

    public static class Builder<V> {
        private final Map<String, V> map = new CaseInsensitiveMap<>();

        public Builder<V> put(final String key, final V value) {
            map.put(key, value);
            return this;
        }

        /** A read-only view; lookups on it still ignore case. */
        public Map<String, V> build() {
            return Collections.unmodifiableMap(map);
        }
    }
}
