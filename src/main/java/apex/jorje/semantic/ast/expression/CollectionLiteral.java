/*
 * Validates and emits `new T{a, b}` for list and set types. validate resolves the type, checks
 * each value against the element type, and sets the type even when a value fails. emit builds an
 * empty collection and adds each value in order, using the add method and pop rule the subclass
 * supplies.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * `new T{a, b}` of a list or set type: a new collection with each value added.
 */
abstract class CollectionLiteral extends CollectionCreation {
    final List<Expression> values;
    /**
     * Picks the add method for the created collection type.
     */
    private final Function<TypeInfo, AsmMethod> add;
    /**
     * True when add leaves a result on the stack that must be popped.
     */
    private final boolean addReturns;

    CollectionLiteral(AstNode definingNode, Location loc, TypeRef typeRef, List<Expr> values,
            Predicate<TypeInfo> kind, Function<TypeInfo, AsmMethod> add, boolean addReturns) {
        super(definingNode, loc, typeRef, kind);
        this.values = AstNodeFactory.createExpressions(this, values);
        this.add = add;
        this.addReturns = addReturns;
    }

    /**
     * Checks that each value fits the element type.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = lookup(symbols, scope);
        if (type == null) {
            return;
        }
        TypeInfo elementType = CollectionTypeInfoUtil.getElementType(type);
        // Every value is checked even after one fails, so all errors are reported. An invalid
        // value marks this node without a message of its own; a valid one that does not fit the
        // element type gets an assignment error naming both types.
        for (Expression value : values) {
            value.validate(symbols, scope);
            if (scope.getErrors().isInvalid(value)) {
                scope.getErrors().markInvalid(this);
            } else if (!PolymorphicTypes.isAssignable(getDefiningType(), value, elementType)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.assignment", value.getType(), elementType));
            }
        }
        setType(type);
    }

    /**
     * Adds each value, converted to the element type, to the new collection, which stays on the
     * stack; add's result, if any, is dropped.
     */
    @Override
    public void emit(Emitter emitter) {
        // The literal always uses the constructor without parameters and fills the collection
        // afterwards.
        emitNew(emitter, null, null);
        TypeInfo elementType = CollectionTypeInfoUtil.getElementType(getType());
        for (Expression value : values) {
            // add consumes the collection reference, so a copy is pushed for each value to keep
            // the collection on the stack.
            emitter.emit(getLoc(), Opcodes.DUP);
            value.emit(emitter);
            // Each value is converted from its own type to the element type before the add call.
            TypeConversion.emit(getLoc(), emitter, value.getType(), elementType);
            emitter.emit(getLoc(), add.apply(getType()));
            if (addReturns) {
                emitter.emit(getLoc(), Opcodes.POP);
            }
        }
        popIfTopLevel(emitter);
    }
}
