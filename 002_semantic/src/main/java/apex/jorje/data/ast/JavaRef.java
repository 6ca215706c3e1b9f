package apex.jorje.data.ast;

/**
 * The java: prefix of a type reference.
 */
public final class JavaRef {
    public JavaRef() {
    }

    public static JavaRef _JavaRef() {
        return new JavaRef();
    }
}
