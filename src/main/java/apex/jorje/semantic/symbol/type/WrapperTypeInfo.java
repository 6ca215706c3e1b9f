package apex.jorje.semantic.symbol.type;

/**
 * A standard type backed by a Java class; a wrapper with a class is equivalent to the Java types
 * that class accepts.
 */
public interface WrapperTypeInfo extends StandardTypeInfo {
    /**
     * May be null when no Java class backs the type.
     */
    Class<?> getJavaType();
}
