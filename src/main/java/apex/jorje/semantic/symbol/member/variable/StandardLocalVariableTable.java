/*
 * Keeps the stack of local variable scopes active during compilation and resolves names through
 * it. Callers push a scope on entering a block, add locals to the innermost scope, and pop it on
 * leaving; add and pop assert that a scope exists. Lookups walk from the innermost scope outwards
 * and return the first match, passing the lazy-declaration flag into each scope's visibility
 * check.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.VoidResult;
import apex.jorje.semantic.common.util.StringUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Queues;

import java.util.Deque;

public class StandardLocalVariableTable implements LocalVariableTable {

  /**
   * Stack of local variable scopes, innermost first. Each scope maps a name to the LocalInfo bound
   * to it; lookups walk the scopes from the innermost outwards.
   */
  private final Deque<LocalVariableScope> scopes = Queues.newArrayDeque();

  /**
   * Whether locals may be used before their declaration.
   */
  private boolean allowLazyDeclaration = false;

  /**
   * Unlike lookup, this ignores declaration order, so add detects a clash with any local in any
   * enclosing scope.
   */
  private LocalInfo get(String name) {
    if (name == null) {
      return null;
    }
    for (LocalVariableScope scope : scopes) {
      LocalInfo localVariable = scope.get(name);
      if (localVariable != null) {
        return localVariable;
      }
    }
    return null;
  }

  @Override
  public LocalInfo lookup(String name, Location loc) {
    if (name == null) {
      return null;
    }
    // ArrayDeque iteration starts at the most recently pushed scope, so an inner binding is found
    // before an outer one.
    for (LocalVariableScope scope : scopes) {
      LocalInfo localVariable = scope.lookup(name, loc, allowLazyDeclaration);
      if (localVariable != null) {
        return localVariable;
      }
    }
    return null;
  }

  @Override
  public void push(LocalVariableScope locals) {
    scopes.push(locals);
  }

  /**
   * Pop off the innermost set of local variables. These are locals that go out of scope.
   */
  @Override
  public void pop() {
    assert !scopes.isEmpty() : "Can't pop local variables because you haven't pushed a scope.";
    scopes.pop();
  }

  @Override
  public int numberOfScopes() {
    return scopes.size();
  }

  @Override
  public Result<Void> add(LocalInfo variable) {
    // The duplicate check covers every scope on the stack and is case-insensitive. Declaring X
    // inside a block whose enclosing block already has x returns the duplicate.variable error and
    // leaves the scopes unchanged.
    LocalInfo oldLocalInfo = get(variable.getName());

    assert !scopes.isEmpty() : "Can't add local variable because you haven't pushed a scope.";
    // this may be added only to the outermost scope and only as its first local, which keeps it at
    // slot 0 for LocalInfo.getPosition.
    assert !StringUtil.isThis(variable.getName()) || scopes.size() == 1
        : "Can't add 'this' because you are not at the lowest scope: " + scopes.size();
    assert !StringUtil.isThis(variable.getName()) || scopes.peek().size() == 0
        : "'this' must always be in the 0 position: " + scopes.peek().size();

    if (oldLocalInfo != null) {
      return VoidResult.error(
          I18nSupport.getLabel("duplicate.variable", new Object[] {variable.getName()}));
    }

    scopes.peek().add(variable);

    return VoidResult.of();
  }

  @Override
  public LocalVariableScope peek() {
    return scopes.peek();
  }

  @Override
  public void setAllowLazyDeclaration(boolean allowLazyDeclaration) {
    this.allowLazyDeclaration = allowLazyDeclaration;
  }

  @Override
  public void clearAllowLazyDeclaration() {
    this.allowLazyDeclaration = false;
  }

  @Override
  public boolean allowLazyDeclaration() {
    return allowLazyDeclaration;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("scopes", scopes)
        .add("allowLazyDeclaration", allowLazyDeclaration)
        .toString();
  }
}
