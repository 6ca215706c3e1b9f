/*
 * Checks and compiles an instanceof test of one operand expression against a named type. Validate
 * works on the operand first, then resolves the type reference into the type field and checks that
 * type's visibility. It then rejects tests whose outcome is fixed as always true or always false,
 * and on success gives the node the Boolean type. Emit reads the resolved type field, so validate
 * must have run before emit.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.CollectionTypeInfoUtil;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class InstanceOfExpression extends Expression {
    /**
     * Unresolved target type from the parser; validate resolves it into the type field.
     */
    private final TypeRef typeRef;
    private final Expression expression;
    private final Location loc;
    /**
     * Resolved target type; null until validate reaches the lookup.
     */
    private TypeInfo type;

    public InstanceOfExpression(AstNode definingNode, Expr.InstanceOf expr) {
        super(definingNode);
        this.typeRef = expr.type;
        this.loc = expr.loc;
        this.expression = AstNodeFactory.create(this, expr.expr);
    }

    @Override
    public <T extends Scope> void traverse(
            AstVisitor<T> visitor, T scope) {
        // The operand is traversed only if visit returns true, but visitEnd runs in either case.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(
            SymbolResolver symbols, ValidationScope scope) {
        // The operand is validated first because its type is read below. An invalid operand marks
        // this node invalid without adding a further message.
        expression.validate(symbols, scope);
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        this.type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        if (!Visibility.isTypeVisible(
                symbols.getAccessEvaluator(),
                getDefiningType(),
                type,
                scope.isTestMethod(),
                Visibility.CheckGenericTypeArguments.YES)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        // Assignable only if the operand type can be assigned to the target, and both types, or
        // neither, are SObject lists.
        boolean isAssignable = Distance.get().canAssign(getDefiningType(), expression.getType(), type) &&
                SObjectTypeInfoUtil.isSObjectList(expression.getType()) == SObjectTypeInfoUtil.isSObjectList(type);

        // Operand types that carry interface package versions are never reported as always true.
        final boolean hasNoVersioningInformation =
                expression.getType().getCodeUnitDetails().getInterfacePackageVersions().isEmpty();

        // Reported as always true only when no exemption applies. The exemptions are a String
        // operand tested against Id, an SObject-list operand whose target element type is
        // assignable to the operand's element type, and an operand with polymorphic types.
        if (isAssignable && hasNoVersioningInformation &&
                !(TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING) && type.equals(TypeInfos.ID)) &&
                !(SObjectTypeInfoUtil.isSObjectList(expression.getType()) &&
                        SObjectTypeInfoUtil.isSObjectList(type) &&
                        Distance.get().canAssign(getDefiningType(),
                                CollectionTypeInfoUtil.getElementType(type),
                                CollectionTypeInfoUtil.getElementType(expression.getType()))) &&
                PolymorphicTypes.getPolymorphicTypes(expression).isEmpty()) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.instanceof.always.true", expression.getType(), type));
            return;
        }

        // Operand types whose basic type forbids cast or instanceof are reported here. The
        // always-false check runs only when this passes, and it is skipped when either side is an
        // interface.
        if (!expression.getType().getBasicType().canBeCastOrInstanceOf()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.instanceof.invalid.type", expression.getType()));
        } else if (!isAssignable &&
                !PolymorphicTypes.isAssignable(getDefiningType(), type, expression) &&
                expression.getType().getUnitType() != UnitType.INTERFACE &&
                type.getUnitType() != UnitType.INTERFACE) {
            scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.instanceof.always.false", expression.getType(), type));
            return;
        }
        setType(TypeInfos.BOOLEAN);
    }

    @Override
    public void emit(Emitter emitter) {
        // The operand value is pushed first, then consumed by the instanceof helper call.
        expression.emit(emitter);
        // The String-to-Id case uses its own helper. Every other case pushes the target's bytecode
        // name for the generic instanceOf call.
        if (TypeInfoEquivalence.isEquivalent(expression.getType(), TypeInfos.STRING) &&
                type.equals(TypeInfos.ID)) {
            emitter.emit(loc, SystemMethods.stringInstanceOfId());
        } else {
            emitter.push(loc, type.getBytecodeName());
            emitter.emit(loc, SystemMethods.instanceOf());
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
