package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.semantic.common.Result;

/**
 * A stack of local variable scopes kept during compilation. Lookups go from the innermost scope
 * outward.
 */
public interface LocalVariableTable {

  /** Looks up a variable given its name. */
  LocalInfo lookup(String name, Location loc);

  /** Used by the compiler to add a set of locals to the scope stack when entering a scope. */
  void push(LocalVariableScope locals);

  /** Pop off a set of local variables that go out of scope. Use when you are exiting a scope. */
  void pop();

  /** The number of scopes on the stack. */
  int numberOfScopes();

  /**
   * Adds a local variable to the current scope, using the name of the variable. If a variable with
   * the same name is already visible, this returns an error result and does not add the new
   * variable.
   */
  Result<Void> add(LocalInfo variable);

  /**
   * Returns the innermost scope without removing it.
   */
  LocalVariableScope peek();

  /**
   * Turn on a mode in which variable declarations are done lazily. In this mode, code like
   * <code>
   *  foo(var)
   *  String var;
   * </code>
   * does not cause an error.
   */
  void setAllowLazyDeclaration(boolean allowLazyDeclaration);

  /**
   * Equivalent to setAllowLazyDeclaration(false).
   */
  void clearAllowLazyDeclaration();

  boolean allowLazyDeclaration();
}
