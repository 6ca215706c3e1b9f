/*
 * Bundles the optional details attached to a dependency: the variable through which another type
 * was reached, the DML operation applied to it, and whether it was reached through a foreign-key
 * variable. Instances come only from the nested Builder, whose defaults are null, null and false.
 * empty() hands back one shared instance built from those defaults. Equality and hashing cover all
 * three values, so separately built infos with equal values match when ReferenceVisitor checks for
 * an existing entry.
 */
package apex.jorje.semantic.ast.visitor.reference;

import apex.jorje.semantic.bcl.DmlOperation;
import apex.jorje.semantic.symbol.member.variable.Variable;

import com.google.common.base.MoreObjects;

import java.util.Objects;

public class ReferenceInfo {
    /**
     * Built once from an untouched builder. Because equals is value based, any other default-built
     * info equals this one as well.
     */
    private static final ReferenceInfo EMPTY = builder().build();
    private final Variable variable;
    private final DmlOperation dmlOperation;
    /**
     * ReferenceVisitor sets this when the variable just before this one in a reference chain is a
     * foreign key.
     */
    private final boolean referencedViaForeignKey;

    private ReferenceInfo(Builder builder) {
        this.variable = builder.variable;
        this.dmlOperation = builder.dmlOperation;
        this.referencedViaForeignKey = builder.referencedViaForeignKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static ReferenceInfo empty() {
        return EMPTY;
    }

    public Variable getVariable() {
        return variable;
    }

    public boolean isReferencedViaForeignKey() {
        return referencedViaForeignKey;
    }

    @Override
    public int hashCode() {
        return Objects.hash(variable, dmlOperation, referencedViaForeignKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ReferenceInfo that = (ReferenceInfo) o;
        return Objects.equals(variable, that.variable) &&
                Objects.equals(dmlOperation, that.dmlOperation) &&
                Objects.equals(referencedViaForeignKey, that.referencedViaForeignKey);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("variable", variable)
                .add("dmlOperation", dmlOperation)
                .add("referencedViaForeignKey", referencedViaForeignKey)
                .toString();
    }

    public DmlOperation getDmlOperation() {
        return dmlOperation;
    }

    /**
     * Setters change this builder and return it for chaining. build() copies the current values,
     * so later setter calls don't affect infos already built.
     */
    public static class Builder {
        private Variable variable = null;
        private DmlOperation dmlOperation = null;
        private boolean referencedViaForeignKey = false;

        /**
         * Private, so builders are obtained only through ReferenceInfo.builder().
         */
        private Builder() {
        }

        public ReferenceInfo build() {
            return new ReferenceInfo(this);
        }

        public Builder setDmlOperation(DmlOperation dmlOperation) {
            this.dmlOperation = dmlOperation;
            return this;
        }

        public Builder setVariable(Variable variable) {
            this.variable = variable;
            return this;
        }

        public Builder setReferencedViaForeignKey(boolean referencedViaForeignKey) {
            this.referencedViaForeignKey = referencedViaForeignKey;
            return this;
        }
    }
}
