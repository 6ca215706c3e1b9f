/*
 * Validates and emits `new T()` or `new T(argument)` for list, set and map types. validate
 * resolves the type through lookup, then, when an argument exists, decides which constructor it
 * fits and records that constructor's parameter type. emit hands the argument and that parameter
 * to emitNew. Subclasses supply the kind check and their own traversal.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * `new T()` or `new T(argument)` of a list, set or map type.
 */
abstract class CollectionInit extends CollectionCreation {
    /** The constructor argument, or null for the constructor without one. */
    final Expression argument;
    /**
     * Set by validate only when an argument exists; it stays null otherwise, which makes emitNew
     * use the constructor without parameters.
     */
    private TypeInfo parameter;

    CollectionInit(AstNode definingNode, Location loc, TypeRef typeRef, Optional<Expr> argument,
            Predicate<TypeInfo> kind) {
        super(definingNode, loc, typeRef, kind);
        // An absent argument becomes null, the marker that traversal, validation and emission
        // test.
        this.argument = argument.map(value -> AstNodeFactory.create(this, value)).orElse(null);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // An unresolved or wrong-kind type leaves this node without a type; lookup has already
        // marked it.
        TypeInfo type = lookup(symbols, scope);
        if (type == null) {
            return;
        }
        if (argument != null) {
            parameter = validateArgument(type, symbols, scope);
        }
        // The type is set even when the argument check failed; that failure has already marked the
        // node.
        setType(type);
    }

    /**
     * Checks the argument of `new T(argument)` and answers the parameter type of the constructor it
     * calls: an Integer size (lists only), or a list, set or map to copy. A map also copies a list
     * of rows, keyed by their ids.
     */
    private TypeInfo validateArgument(TypeInfo type, SymbolResolver symbols, ValidationScope scope) {
        // An invalid argument marks this node without a further message and chooses no
        // constructor.
        argument.validate(symbols, scope);
        if (scope.getErrors().isInvalid(argument)) {
            scope.getErrors().markInvalid(this);
            return null;
        }
        TypeInfo from = argument.getType();
        TypeInfo parameter = null;
        // A map accepts either an assignable map, copied with the Map constructor, or a list whose
        // element type is assignable to the map's value type when that value type is SObject,
        // using the List constructor.
        if (CollectionTypeInfoUtil.isMap(type)) {
            if (CollectionTypeInfoUtil.isMap(from) && Distance.get().canAssign(getDefiningType(), from, type)) {
                parameter = TypeInfos.MAP;
            } else if (CollectionTypeInfoUtil.isList(from)
                    && CollectionTypeInfoUtil.getValueType(type).getBasicType() == BasicType.SOBJECT
                    && Distance.get().canAssign(getDefiningType(),
                            CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getValueType(type))) {
                parameter = TypeInfos.LIST;
            }
        } else if (from.getBasicType() == BasicType.INTEGER && CollectionTypeInfoUtil.isList(type)) {
            parameter = TypeInfos.INTEGER;
        } else if ((CollectionTypeInfoUtil.isList(from) || CollectionTypeInfoUtil.isSet(from))
                && Distance.get().canAssign(getDefiningType(),
                        CollectionTypeInfoUtil.getElementType(from), CollectionTypeInfoUtil.getElementType(type))) {
            // A list or set source needs elements assignable to the new collection's element type.
            parameter = CollectionTypeInfoUtil.isList(from) ? TypeInfos.LIST : TypeInfos.SET;
        }
        if (parameter == null) {
            // The message names the constructor as tried, for example Set<String>(Integer).
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.constructor", type + "(" + from + ")"));
        }
        return parameter;
    }

    @Override
    public void emit(Emitter emitter) {
        emitNew(emitter, argument, parameter);
        popIfTopLevel(emitter);
    }
}
