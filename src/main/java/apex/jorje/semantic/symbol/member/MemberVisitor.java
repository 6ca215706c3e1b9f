/*
 * Double dispatch over members: each member's accept calls the overload for its kind.
 */
package apex.jorje.semantic.symbol.member;

import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.Variable;

/** Visitor of {@link Member}s. */
public interface MemberVisitor<T> {

    T visit(Variable variable);

    T visit(MethodInfo method);
}
