/*
 * Matcher that returns a class unit's optional superclass reference and an empty Optional for
 * every other unit kind.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;

import java.util.Optional;

class SuperTypeRefMatcher extends CompilationUnit.MatchBlockWithDefault<Optional<TypeRef>> {
  @Override
  public Optional<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
    return x.body.superClass;
  }

  @Override
  protected Optional<TypeRef> _default(CompilationUnit x) {
    return Optional.empty();
  }
}
