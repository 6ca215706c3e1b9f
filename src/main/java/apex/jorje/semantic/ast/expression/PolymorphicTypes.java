package apex.jorje.semantic.ast.expression;

import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.ValueScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Some expressions may stand for a value of another type than their own: an inline query that
 * returns rows of an SObject may also be used as its single row (the first one).
 */
public final class PolymorphicTypes {

    /**
     * Only an inline SOQL query sets a value. Every other node keeps the default passed to
     * evaluate, so it has no other types.
     */
    private static final AstVisitor<ValueScope<List<TypeInfo>>> GET_TYPES =
            new AstVisitor<ValueScope<List<TypeInfo>>>() {
                @Override
                public void visitEnd(SoqlExpression node, ValueScope<List<TypeInfo>> scope) {
                    // A query typed as a list of SObject rows may also stand for its element type.
                    // For example, a list of Account rows adds Account.
                    if (SObjectTypeInfoUtil.isSObjectList(node.getType())) {
                        scope.setValue(ImmutableList.of(CollectionTypeInfoUtil.getElementType(node.getType())));
                    }
                }
            };

    private PolymorphicTypes() {
    }

    /**
     * The other types the expression may stand for; empty for most expressions.
     */
    public static List<TypeInfo> getPolymorphicTypes(Expression expression) {
        // The empty list is the result whenever the visitor sets no value.
        return ValueScope.evaluate(expression, GET_TYPES, ImmutableList.of());
    }

    /**
     * Whether the expression's value, or one it may stand for, can be assigned to the type.
     */
    public static boolean isAssignable(TypeInfo definingType, Expression expression, TypeInfo type) {
        // The expression's own type is tried first. The other types are tried only when it fails.
        if (Distance.get().canAssign(definingType, expression.getType(), type)) {
            return true;
        }
        for (TypeInfo polymorphicType : getPolymorphicTypes(expression)) {
            if (Distance.get().canAssign(definingType, polymorphicType, type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the type can be assigned to the expression's type or to one it may stand for.
     */
    public static boolean isAssignable(TypeInfo definingType, TypeInfo type, Expression expression) {
        // Same as the overload above with the direction reversed: the given type is the source and
        // the expression's types are the targets.
        if (Distance.get().canAssign(definingType, type, expression.getType())) {
            return true;
        }
        for (TypeInfo polymorphicType : getPolymorphicTypes(expression)) {
            if (Distance.get().canAssign(definingType, type, polymorphicType)) {
                return true;
            }
        }
        return false;
    }
}
