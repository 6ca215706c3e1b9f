package apex.jorje.semantic.compiler;

import java.util.List;

/** Compiles the sources of its input and returns their code units. */
public interface Compiler {
    List<CodeUnit> compile();
}
