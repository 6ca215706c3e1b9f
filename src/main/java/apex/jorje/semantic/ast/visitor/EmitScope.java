package apex.jorje.semantic.ast.visitor;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * Lets a visitor write bytecode while it walks.
 */
public class EmitScope extends Scope {
    /**
     * Fixed for the scope's life; every visit writes through this one emitter.
     */
    private final Emitter emitter;

    public EmitScope(Emitter emitter) {
        this.emitter = emitter;
    }

    public Emitter getEmitter() {
        return emitter;
    }
}
