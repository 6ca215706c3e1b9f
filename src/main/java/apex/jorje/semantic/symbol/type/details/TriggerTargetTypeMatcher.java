/*
 * Matcher that gives the type a trigger fires on, or a resolved SObject reference for any unit
 * that is not a trigger.
 */
package apex.jorje.semantic.symbol.type.details;

import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.common.Constants;
import apex.jorje.semantic.common.iterable.SinglePrependList;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.reference.TypeReference;
import apex.jorje.semantic.symbol.type.reference.TypeReferences;

import java.util.Optional;

class TriggerTargetTypeMatcher extends CompilationUnit.MatchBlockWithDefault<TypeReference> {
  @Override
  public TypeReference _case(CompilationUnit.TriggerDeclUnit x) {
    // Builds a class type reference that is resolved later. A one-part target such as [Foo]
    // becomes [Constants.SCHEMA, Foo], while longer paths pass through unchanged.
    return TypeReferences.createResolvable(
        TypeRef._ClassTypeRef(
            Optional.empty(),
            x.target.size() == 1 ? new SinglePrependList<>(Constants.SCHEMA, x.target) : x.target,
            Optional.empty()));
  }

  @Override
  protected TypeReference _default(CompilationUnit x) {
    return TypeReferences.createResolved(TypeInfos.SOBJECT);
  }
}
