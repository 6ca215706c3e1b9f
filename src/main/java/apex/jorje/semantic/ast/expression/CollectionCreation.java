package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.function.Predicate;

/**
 * What the new-list, new-set and new-map nodes share: looking up the created type and emitting
 * the construction.
 */
abstract class CollectionCreation extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    /**
     * Tests that the resolved type is the collection kind the subclass builds. A failed test is
     * reported as invalid.constructor.
     */
    private final Predicate<TypeInfo> kind;

    CollectionCreation(AstNode definingNode, Location loc, TypeRef typeRef, Predicate<TypeInfo> kind) {
        super(definingNode);
        this.loc = loc;
        this.typeRef = typeRef;
        this.kind = kind;
    }

    /**
     * The created type, or null when it is unknown or not of the expected kind (the node is then
     * marked invalid).
     */
    TypeInfo lookup(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        // An unresolved type is reported before the kind test, so it never gets the
        // invalid.constructor message.
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return null;
        }
        if (!kind.test(type)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor", type));
            return null;
        }
        return type;
    }

    /**
     * Leaves a new instance of the type on the stack, built by the constructor taking the argument
     * when there is one.
     */
    void emitNew(Emitter emitter, Expression argument, TypeInfo parameter) {
        // getType is set only by a successful validate, so emitNew must not run before it.
        emitter.emitType(loc, Opcodes.NEW, getType());
        // The duplicate is what remains once the constructor consumes the other reference.
        emitter.emit(loc, Opcodes.DUP);
        if (argument == null) {
            emitter.emit(loc, ObjectMethods.constructor(getType()));
        } else {
            // The argument is emitted without conversion. parameter selects the constructor
            // overload and must match what the argument leaves.
            argument.emit(emitter);
            emitter.emit(loc, ObjectMethods.constructor(getType(), parameter));
        }
    }

    /**
     * A creation used as a statement must leave nothing on the stack.
     */
    void popIfTopLevel(Emitter emitter) {
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
