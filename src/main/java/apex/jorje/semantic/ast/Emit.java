package apex.jorje.semantic.ast;

import apex.jorje.semantic.ast.context.Emitter;

/**
 * A piece of bytecode generation, written into the method on top of the emitter's method stack.
 */
@FunctionalInterface
public interface Emit {
    /**
     * Emits nothing, for places that take an Emit but have no code to add.
     */
    Emit NOOP = emitter -> { };

    /**
     * The single abstract method, so a lambda can be an Emit, as NOOP is.
     */
    void emit(Emitter emitter);
}
