package apex.jorje.semantic.bcl.validators;

/**
 * Who may call a method the host restricts; the host supplies it with the method. Tests
 * restrictions first, then the allowances (see Visibility).
 */
public interface JavaSfdcOnlyAnnotation {
    /**
     * These two restrictions are tested before the allowances below.
     */
    boolean isAllowOnlyInTesting();

    boolean isAllowOnlyInRealTesting();

    boolean isAllowTesting();

    boolean isAllowInternalSfdc();

    boolean isAllowTrustedApplications();

    boolean isAllowInApexFiles();

    boolean isAllowPrivate();
}
