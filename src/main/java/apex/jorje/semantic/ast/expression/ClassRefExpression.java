/*
 * Handles a reference to a class as a value. validate resolves the referenced type and checks that
 * it is visible from the defining type. On success it gives the expression the system Type type
 * rather than the referenced type. emit pushes the referenced type's bytecode name and calls a
 * system method to produce a type token from it. emit reads the field that validate fills, so
 * validate must run first.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

public class ClassRefExpression extends Expression {
	private final Location loc;
	private final TypeRef typeRef;
	/**
	 * This is the referenced type, kept apart from the expression's own type. It stays null until
	 * validate assigns it.
	 */
	private TypeInfo type;

	public ClassRefExpression(AstNode definingNode, Expr.ClassRefExpr x) {
		super(definingNode);
		this.loc = x.loc;
		this.typeRef = x.type;
	}

	@Override
	public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
		// There are no child nodes, so the result of visit does not change what happens next.
		visitor.visit(this, scope);
		visitor.visitEnd(this, scope);
	}

	@Override
	public void validate(SymbolResolver symbols, ValidationScope scope) {
		this.type = symbols.lookupTypeInfo(getDefiningType(), typeRef);

		if (!this.type.isResolved()) {
			// On failure the field still holds the unresolved type, and the expression's own type
			// stays unresolved too.
			scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(this.type));
			return;
		}

		if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), getDefiningType(), this.type,
				scope.isTestMethod(), Visibility.CheckGenericTypeArguments.YES)) {
			scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", this.type));
			return;
		}

		// The value of the expression is a Type object, so its type is the system Type, not the
		// class it names.
		setType(symbols.lookupTypeInfo(getDefiningType(), InternalTypeInfos.SYSTEM_TYPE));
	}

	@Override
	public void emit(Emitter emitter) {
		emitter.push(loc, type.getBytecodeName());
		emitter.emit(Locations.NONE, SystemMethods.getTypeToken());
	}

	@Override
	public Location getLoc() {
		return loc;
	}
}
