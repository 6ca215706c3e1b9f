/*
 * Result for calls that return nothing: every success is one shared instance, and each error is a
 * new instance holding its message.
 */
package apex.jorje.semantic.common;

import com.google.common.base.Preconditions;

/**
 * A result for methods that return nothing.
 */
public class VoidResult extends Result<Void> {
  private static final VoidResult NONE = new VoidResult(null);

  private VoidResult(String error) {
    super(null, error);
  }

  public static VoidResult of() {
    return NONE;
  }

  public static VoidResult error(String error) {
    return new VoidResult(error);
  }

  @Override
  public boolean isPresent() {
    Preconditions.checkState(!hasError());
    // A success counts as present even though its value is null.
    return true;
  }

  @Override
  public boolean absent() {
    Preconditions.checkState(!hasError());
    return false;
  }
}
