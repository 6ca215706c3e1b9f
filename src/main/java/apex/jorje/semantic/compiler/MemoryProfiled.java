/*
 * Runtime-retained marker for methods; every stage operation's invoke method in CompilerStage
 * carries it.
 */
package apex.jorje.semantic.compiler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface MemoryProfiled {
}
