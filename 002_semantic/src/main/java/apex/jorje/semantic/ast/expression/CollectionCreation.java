package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.AsmMethod;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.function.Predicate;

/**
 * What the new-list, new-set and new-map nodes share: looking up the created type, checking the
 * one constructor argument or the literal values, and emitting the construction.
 */
final class CollectionCreation {
    private CollectionCreation() {
    }

    /**
     * The created type, or null when it is unknown or not of the expected kind (the node is then
     * marked invalid).
     */
    static TypeInfo lookup(Expression node, TypeRef typeRef, Predicate<TypeInfo> kind,
            SymbolResolver symbols, ValidationScope scope) {
        TypeInfo type = symbols.lookupTypeInfo(node.getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(node, UnresolvedErrorCalculator.getErrors(type));
            return null;
        }
        if (!kind.test(type)) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.constructor", type));
            return null;
        }
        return type;
    }

    /**
     * Checks the argument of `new T(argument)` and answers the parameter type of the constructor it
     * calls: an Integer size (lists only), or a list, set or map to copy. A map also copies a list
     * of rows, keyed by their ids.
     */
    static TypeInfo validateArgument(Expression node, TypeInfo type, Expression argument,
            SymbolResolver symbols, ValidationScope scope) {
        argument.validate(symbols, scope);
        if (scope.getErrors().isInvalid(argument)) {
            scope.getErrors().markInvalid(node);
            return null;
        }
        TypeInfo from = argument.getType();
        TypeInfo parameter = null;
        if (CollectionTypeInfoUtil.isMap(type)) {
            if (CollectionTypeInfoUtil.isMap(from) && Distance.get().canAssign(node.getDefiningType(), from, type)) {
                parameter = TypeInfos.MAP;
            } else if (CollectionTypeInfoUtil.isList(from)
                    && CollectionTypeInfoUtil.getValueType(type).getBasicType() == BasicType.SOBJECT
                    && Distance.get().canAssign(node.getDefiningType(),
                            CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getValueType(type))) {
                parameter = TypeInfos.LIST;
            }
        } else if (from.getBasicType() == BasicType.INTEGER && CollectionTypeInfoUtil.isList(type)) {
            parameter = TypeInfos.INTEGER;
        } else if ((CollectionTypeInfoUtil.isList(from) || CollectionTypeInfoUtil.isSet(from))
                && Distance.get().canAssign(node.getDefiningType(),
                        CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getElementType(type))) {
            parameter = CollectionTypeInfoUtil.isList(from) ? TypeInfos.LIST : TypeInfos.SET;
        }
        if (parameter == null) {
            scope.getErrors().markInvalid(node, I18nSupport.getLabel("invalid.constructor", type + "(" + from + ")"));
        }
        return parameter;
    }

    /**
     * Checks that each value fits the element type.
     */
    static void validateValues(Expression node, TypeInfo elementType, List<Expression> values,
            SymbolResolver symbols, ValidationScope scope) {
        for (Expression value : values) {
            value.validate(symbols, scope);
            if (scope.getErrors().isInvalid(value)) {
                scope.getErrors().markInvalid(node);
            } else if (!PolymorphicTypes.isAssignable(node.getDefiningType(), value, elementType)) {
                scope.getErrors().markInvalid(node, I18nSupport.getLabel("illegal.assignment", value.getType(), elementType));
            }
        }
    }

    /**
     * Leaves a new instance of the type on the stack, built by the constructor taking the argument
     * when there is one.
     */
    static void emitNew(Emitter emitter, Location loc, TypeInfo type, Expression argument, TypeInfo parameter) {
        emitter.emitType(loc, Opcodes.NEW, type);
        emitter.emit(loc, Opcodes.DUP);
        if (argument == null) {
            emitter.emit(loc, ObjectMethods.constructor(type));
        } else {
            argument.emit(emitter);
            emitter.emit(loc, ObjectMethods.constructor(type, parameter));
        }
    }

    /**
     * Adds each value, converted to the element type, to the collection on the stack, which stays
     * there; add's result, if any, is dropped.
     */
    static void emitValues(Emitter emitter, Location loc, TypeInfo elementType, List<Expression> values,
            AsmMethod add, boolean addReturns) {
        for (Expression value : values) {
            emitter.emit(loc, Opcodes.DUP);
            value.emit(emitter);
            TypeConversion.emit(loc, emitter, value.getType(), elementType);
            emitter.emit(loc, add);
            if (addReturns) {
                emitter.emit(loc, Opcodes.POP);
            }
        }
    }

    static void popIfTopLevel(Expression node, Emitter emitter) {
        if (node.isTopLevel()) {
            emitter.emit(node.getLoc(), Opcodes.POP);
        }
    }
}
