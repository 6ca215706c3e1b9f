/*
 * Represents a cast in the semantic tree. The constructor builds the operand node from the parsed
 * cast, and validate checks the operand before the target type. Validation runs in a fixed order:
 * operand validity, target resolution, target visibility, whether the operand's basic type can be
 * cast, and finally compatibility. The first four failures mark the node invalid and return
 * without setting a type. emit writes the operand's bytecode, then a conversion or checkcast to
 * the type that validate stored through setType.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.resolver.Distance;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class CastExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;

    private final Expression expression;

    public CastExpression(AstNode definingNode, Expr.CastExpr x) {
        super(definingNode);

        this.loc = x.loc;
        this.typeRef = x.type;

        // The operand is created with this node as its defining node, so it inherits the same
        // defining type.
        this.expression = AstNodeFactory.create(this, x.expr);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The operand is traversed only when visit returns true, but visitEnd runs either way.
        if (visitor.visit(this, scope)) {
            expression.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        expression.validate(symbols, scope);
        // If the operand is already invalid, this node is marked invalid with no message of its
        // own and keeps its unresolved type.
        if (scope.getErrors().isInvalid(expression)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // The target type is resolved relative to the class that contains the cast.
        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);

        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, getLoc(), UnresolvedErrorCalculator.getErrors(type));
            return;
        }

        if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), type, scope.isTestMethod(),
            Visibility.CheckGenericTypeArguments.YES)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", type));
            return;
        }

        if (!expression.getType().getBasicType().canBeCastOrInstanceOf()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.cast.type", expression.getType()));
            return;
        }

        // A cast is rejected only when all four conditions hold: no common type, no polymorphic
        // assignability, and neither side is an interface. An interface on either side therefore
        // lets any pair through this check.
        if (Distance.get().getCommonType(getDefiningType(), expression.getType(), type) == null &&
            !PolymorphicTypes.isAssignable(getDefiningType(), expression, type) &&
            expression.getType().getUnitType() != UnitType.INTERFACE &&
            type.getUnitType() != UnitType.INTERFACE) {

            scope.getErrors().markInvalid(this,
                I18nSupport.getLabel("incompatible.cast.types", expression.getType(), type)
            );
        }

        // This runs even after an incompatible-cast error, because that branch does not return.
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        expression.emit(emitter);
        // The conversion goes from the operand's static type to the cast's resolved type, so
        // validate must have run first.
        TypeConversion.emitOrCheckCast(loc, emitter, expression.getType(), getType());
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
