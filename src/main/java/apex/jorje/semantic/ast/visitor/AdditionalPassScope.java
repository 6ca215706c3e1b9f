package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.exception.Errors;

/**
 * Scope of the host's additional pass; what it finds goes into the unit's errors.
 */
public class AdditionalPassScope extends Scope {
    /**
     * Holds the reference passed in, not a copy, so anything reported goes straight into the
     * caller's errors.
     */
    private final Errors errors;

    public AdditionalPassScope(Errors errors) {
        this.errors = errors;
    }

    public Errors getErrors() {
        return errors;
    }
}
