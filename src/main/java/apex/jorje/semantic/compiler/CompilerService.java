/*
 * Lets code running inside a compile add a type, either an already compiled unit or a source
 * compiled on demand.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;

public interface CompilerService {
    TypeInfo attachCodeUnit(SymbolResolver symbols, CodeUnit codeUnit);
    TypeInfo attachSource(SymbolResolver symbols, SourceFile source, String fullName);
}
