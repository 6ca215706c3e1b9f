package apex.jorje.semantic.common;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * A wrapper around a possibly-empty value. A result is either in error, or a successful result
 * with a value or an empty value. <code>absent</code> is effectively <code>!isPresent()</code>
 * Only the static factories may be used to instantiate.
 */
public class Result<V> {
  /**
   * A single shared empty instance. none() casts it to any V because it holds neither value nor
   * error.
   */
  private static final Result<?> NONE = new Result<>(null, null);
  private final V value;
  private final String error;

  /**
   * Package-private so that VoidResult can extend it while outside code goes through the
   * factories.
   */
  Result(V value, String error) {
    this.value = value;
    this.error = error;
  }

  public static <V> Result<V> of(V value) {
    // Rejects null so a result built here is always present. Use none() for an empty result.
    Preconditions.checkNotNull(value);
    return new Result<>(value, null);
  }

  public static <V> Result<V> none() {
    return (Result<V>) NONE;
  }

  public static <V> Result<V> error(String error) {
    // The error text must be non-empty, because hasError treats null and "" alike as no error.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(error));
    return new Result<>(null, error);
  }

  public boolean isPresent() {
    // Calling this on an error result throws IllegalStateException.
    Preconditions.checkState(!hasError());
    return value != null;
  }

  public boolean absent() {
    Preconditions.checkState(!hasError());
    return value == null;
  }

  public boolean hasError() {
    return !Strings.isNullOrEmpty(error);
  }

  /**
   * False only for an empty, error-free result.
   */
  public boolean hasResult() {
    return value != null || !Strings.isNullOrEmpty(error);
  }

  public V get() {
    // Fails with IllegalArgumentException when empty, or with IllegalStateException from isPresent
    // when in error.
    Preconditions.checkArgument(isPresent());
    return value;
  }

  public String getError() {
    Preconditions.checkArgument(hasError());
    return error;
  }

  public void throwIfError() {
    if (error != null) {
      throw new IllegalStateException(error);
    }
  }
}
