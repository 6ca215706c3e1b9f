/*
 * Declares a visitor over eight kinds of variable, each visit receiving a mutable Context that
 * describes how the identifier is referenced. Default sends every kind to one abstract method, so
 * a subclass overrides only the kinds it handles differently.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.expression.IdentifierContext;
import apex.jorje.semantic.symbol.type.TypeInfo;

/** Visitor of {@link Variable}s. */
public interface VariableVisitor<T> {

  T visit(LocalInfo info, Context c);

  T visit(StandardFieldInfo info, Context c);

  T visit(StandardPropertyInfo info, Context c);

  T visit(TriggerFieldInfo info, Context c);

  T visit(TriggerPropertyInfo info, Context c);

  T visit(SObjectFieldInfo info, Context c);

  T visit(SObjectListPeelInfo info, Context c);

  T visit(DynamicFieldInfo info, Context c);

  class Context {
    /**
     * NONE is null rather than an instance, so passing it hands visitors a null context.
     */
    public static final Context NONE = null;
    public final Location loc;

    /**
     * NONE is what VariableValidator treats as a direct reference; STATIC means the name was
     * reached through a type.
     */
    public IdentifierContext previous = IdentifierContext.NONE;

    /**
     * isInitialStore lets validateFinalField accept a store to a final field. isLast lets
     * validateNonFkReference accept a non-foreign-key SObject field at the end of a reference.
     */
    public boolean isInitialStore;
    public boolean emitLast;
    public boolean isLast;

    public TypeInfo firstSObjectTypeInfo;
    public boolean isSObjectConstruction;
    public boolean hasSObjectPrimaryKeyInit;

    public Context(Location loc) {
      this.loc = loc;
    }

    /**
     * Uses Locations.NONE when there is no source location.
     */
    public Context() {
      this(Locations.NONE);
    }
  }

  /** Default abstract implementation of the visitor, funneling everything through one method. */
  abstract class Default<T> implements VariableVisitor<T> {

    /**
     * Every visit overload below calls this, passing its variable as a plain Variable.
     */
    protected abstract T _default(Variable info, Context c);

    @Override
    public T visit(LocalInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(StandardFieldInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(StandardPropertyInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(TriggerFieldInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(TriggerPropertyInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(SObjectFieldInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(SObjectListPeelInfo info, Context c) {
      return _default(info, c);
    }

    @Override
    public T visit(DynamicFieldInfo info, Context c) {
      return _default(info, c);
    }
  }
}
