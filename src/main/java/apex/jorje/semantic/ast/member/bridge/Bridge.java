/*
 * Contract for anything that turns one candidate method into deferred builders of bridge methods.
 */
package apex.jorje.semantic.ast.member.bridge;

import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.symbol.member.method.MethodInfo;

import java.util.List;
import java.util.function.Supplier;

interface Bridge {
    List<Supplier<Method>> create(BridgeMethodCreator definingNode, MethodInfo methodInfo);
}
