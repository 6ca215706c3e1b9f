package apex.jorje.data.ast;

/**
 * The java: prefix of a type reference.
 */
public final class JavaRef {
}
