package apex.jorje.data.soql;

/**
 * The polymorphic field that TYPEOF looks at.
 */
public final class CaseOp {
    /**
     * Can be dotted, since FieldIdentifier chains entity names.
     */
    public final FieldIdentifier identifier;

    public CaseOp(FieldIdentifier identifier) {
        this.identifier = identifier;
    }

    public static CaseOp _CaseOp(FieldIdentifier identifier) {
        return new CaseOp(identifier);
    }
}
