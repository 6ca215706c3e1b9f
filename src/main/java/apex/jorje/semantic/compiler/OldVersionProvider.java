/*
 * Empty marker interface that declares no methods.
 */
package apex.jorje.semantic.compiler;

public interface OldVersionProvider {

}
