/*
 * Symbol for an SObject field. It adds a category, primary-key and column flags, the target types
 * of polymorphic fields, and a pluggable rule for whether the field may be assigned. Shared field
 * data and build steps come from AbstractFieldInfo.Builder, which calls creator to make the
 * instance. The builder's defaults accept every store, mark the field as a column and not a
 * primary key, and give it no polymorphic types.
 */
package apex.jorje.semantic.symbol.member.variable;

import apex.jorje.semantic.common.SfdcCalled;
import apex.jorje.semantic.symbol.member.Member;
import apex.jorje.semantic.symbol.type.TypeInfo;

import java.util.Collections;
import java.util.List;

public class SObjectFieldInfo extends AbstractFieldInfo {
  /**
   * Rules for when a particular field can be assigned a value.
   */
  public interface ValidateStoreFunction {
    boolean validate(
        VariableValidator validator, SObjectFieldInfo sobjectField, VariableVisitor.Context context);
  }

  /**
   * Null unless setCategory was called, because the builder has no default category.
   */
  private final Category category;
  private final ValidateStoreFunction validateStoreFunction;
  private final boolean isColumnInfo;
  private final boolean isPrimaryKey;
  /** For polymorphic types only: the types that it can point to. */
  private final List<TypeInfo> polymorphicTypes;

  private SObjectFieldInfo(Builder builder) {
    super(builder);
    this.category = builder.category;
    this.validateStoreFunction = builder.validateStoreFunction;
    this.isColumnInfo = builder.isColumnInfo;
    this.isPrimaryKey = builder.isPrimaryKey;
    this.polymorphicTypes = builder.polymorphicTypes;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public <T> T accept(VariableVisitor<T> visitor, VariableVisitor.Context context) {
    return visitor.visit(this, context);
  }

  public Category getCategory() {
    return category;
  }

  public boolean isPrimaryKey() {
    return isPrimaryKey;
  }

  public boolean isColumnInfo() {
    return isColumnInfo;
  }

  /**
   * Delegates to the configured rule and passes this field; under the default NOOP rule every
   * store is accepted.
   */
  public boolean validateStore(VariableValidator validator, VariableVisitor.Context context) {
    return validateStoreFunction.validate(validator, this, context);
  }

  @Override
  public Member.Type getMemberType() {
    return Member.Type.FIELD;
  }

  public List<TypeInfo> getPolymorphicTypes() {
    return polymorphicTypes;
  }

  private static final ValidateStoreFunction NOOP =
      (validator, sobjectField, context) -> {
        return true;
      };

  public static class Builder
      extends AbstractFieldInfo.Builder<Builder, SObjectFieldInfo> {

    private Category category;
    private ValidateStoreFunction validateStoreFunction = NOOP;
    private boolean isColumnInfo = true;
    private boolean isPrimaryKey = false;
    /**
     * Defaults to the shared immutable empty list, so callers can iterate without a null check; a
     * list given to setPolymorphicTypes is stored as passed.
     */
    private List<TypeInfo> polymorphicTypes = Collections.emptyList();

    private Builder() {}

    public Builder setCategory(Category category) {
      this.category = category;
      return this;
    }

    @SfdcCalled
    public Builder setPrimaryKey(boolean isPrimaryKey) {
      this.isPrimaryKey = isPrimaryKey;
      return this;
    }

    @SfdcCalled
    public Builder setValidateStoreFunction(ValidateStoreFunction validateStoreFunction) {
      this.validateStoreFunction = validateStoreFunction;
      return this;
    }

    public Builder setColumnInfo(boolean isColumnInfo) {
      this.isColumnInfo = isColumnInfo;
      return this;
    }

    @SfdcCalled
    public Builder setPolymorphicTypes(List<TypeInfo> polymorphicTypes) {
      this.polymorphicTypes = polymorphicTypes;
      return this;
    }

    /**
     * Hook that the inherited builder uses to construct the concrete field from this builder's
     * state.
     */
    @Override
    protected SObjectFieldInfo creator() {
      return new SObjectFieldInfo(this);
    }
  }

  public enum Category {
    REGULAR,
    FOREIGN_KEY,
    AGGREGATE,
  }
}
