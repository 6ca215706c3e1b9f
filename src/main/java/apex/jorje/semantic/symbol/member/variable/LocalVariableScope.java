/*
 * Holds the locals of one block scope in a case-insensitive map that keeps insertion order, and
 * decides whether a use at a given location may see a local. A use counts as early when it
 * precedes the local's location, or when the local is the one currently marked as being declared.
 * Early uses resolve only in lazy mode, and then mark the local.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.common.iterable.LinkedCaseInsensitiveMap;

import java.util.Collection;
import java.util.Map;

public class LocalVariableScope {
  private final Map<String, LocalInfo> locals = new LinkedCaseInsensitiveMap<>();
  /**
   * Non-null only between setDeclaration and clearDeclaration; a name matching it counts as used
   * before its declaration.
   */
  private LocalInfo declaration = null;

  public LocalVariableScope() {}

  public Collection<LocalInfo> all() {
    return locals.values();
  }

  void add(LocalInfo local) {
    if (local.getName() == null) {
      // Some internal code generates variables that have a null name. Store them under a
      // unique placeholder key so they are kept without clashing with each other.
      locals.put("++null++" + locals.size(), local);
    } else {
      locals.put(local.getName(), local);
    }
  }

  LocalInfo get(String name) {
    return name == null ? null : locals.get(name);
  }

  LocalInfo lookup(String name, Location loc, boolean allowLazyDeclaration) {
    LocalInfo local = locals.get(name);
    if (local == null) {
      return null;
    }
    if (isCalledBeforeDeclared(local, loc)) {
      if (allowLazyDeclaration) {
        local.setUsedBeforeDefined();
        return local;
      }
      return null;
    } else {
      return local;
    }
  }

  private boolean isCalledBeforeDeclared(LocalInfo local, Location loc) {
    // Example: a local declared at a location after the use fails lessThanOrEqual; a local that is
    // still being declared counts as early even when its location is not after the use.
    return !Locations.lessThanOrEqual(local.getLoc(), loc) || isDeclaration(local);
  }

  private boolean isDeclaration(LocalInfo local) {
    return declaration != null && declaration.getName().equalsIgnoreCase(local.getName());
  }

  int size() {
    return locals.size();
  }

  public void setDeclaration(LocalInfo declaration) {
    this.declaration = declaration;
  }

  public void clearDeclaration() {
    declaration = null;
  }
}
