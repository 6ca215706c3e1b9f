/*
 * Matcher that lists the interface type references a compilation unit declares, giving an empty
 * list for units that cannot declare any.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;

import com.google.common.collect.ImmutableList;

import java.util.List;

class InterfaceTypeRefsMatcher extends CompilationUnit.MatchBlockWithDefault<List<TypeRef>> {
  @Override
  public List<TypeRef> _case(CompilationUnit.ClassDeclUnit x) {
    return x.body.interfaces;
  }

  @Override
  public List<TypeRef> _case(CompilationUnit.InterfaceDeclUnit x) {
    // An interface has at most one super-interface, which becomes a one-element list or an empty
    // list.
    return x.body.superInterface.map(ImmutableList::of).orElse(ImmutableList.of());
  }

  @Override
  protected List<TypeRef> _default(CompilationUnit x) {
    return ImmutableList.of();
  }
}
