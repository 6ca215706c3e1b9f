package apex.jorje.data.ast;

import java.util.List;
import java.util.Optional;

/**
 * A method or, without a return type, a constructor; without a body it is abstract.
 */
public final class MethodDecl {
    public final List<Modifier> modifiers;
    /**
     * Test this before treating name as a method name, because an empty type marks a constructor.
     */
    public final Optional<TypeRef> type;
    public final Identifier name;
    public final List<FormalParameter> formalParameters;
    /**
     * Use isPresent, not the body's contents, to tell an abstract declaration from one with a
     * body.
     */
    public final Optional<Stmnt> stmnt;

    public MethodDecl(
            List<Modifier> modifiers,
            Optional<TypeRef> type,
            Identifier name,
            List<FormalParameter> formalParameters,
            Optional<Stmnt> stmnt) {
        this.modifiers = modifiers;
        this.type = type;
        this.name = name;
        this.formalParameters = formalParameters;
        this.stmnt = stmnt;
    }
}
