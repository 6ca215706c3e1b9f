/*
 * AST node for an explicit this(...) constructor call. validate types the arguments and resolves a
 * constructor of the defining type itself from an "<init>" signature. It then requires the call to
 * be the first top-level statement of a constructor. emit loads the current instance, pushes each
 * argument converted to its parameter type, and invokes the resolved constructor. emit needs
 * method, which only validate sets.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.IllegalInstanceReferenceVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class ThisMethodCallExpression extends Expression {
    private final Location loc;
    private final List<Expression> parameters;
    /**
     * Resolved constructor of the same class; it stays null until validate succeeds.
     */
    private MethodInfo method;

    public ThisMethodCallExpression(AstNode definingNode, Expr.ThisMethodCallExpr expr) {
        super(definingNode);
        loc = expr.loc;
        parameters = AstNodeFactory.createExpressions(this, expr.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        // Unlike super(...), the instance-reference check runs on every argument, including ones
        // that failed validation.
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
            // Invocation parameters cannot contain an instance reference
            expression.traverse(new IllegalInstanceReferenceVisitor(), scope);
        }
        final List<TypeInfo> parameterTypes = builder.build();

        // Stops before constructor lookup when any argument is invalid, marking the call invalid
        // with no extra message.
        if (scope.getErrors().isInvalid(parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        final TypeInfo type = getDefiningType();
        Signature signature = SignatureFactory.create("<init>",
                TypeInfos.VOID, parameterTypes);
        // Looks up the constructor on the defining type itself; unlike super(...), no separate
        // visibility check follows.
        Result<MethodInfo> result = symbols.lookupMethodInfo(
                getDefiningType(),
                IdentifierContext.OBJECT, type, signature);
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("invalid.constructor", signature))) {
            return;
        }
        method = result.get();

        // A this(...) call is only valid as the first top-level statement of a constructor
        if (scope.isOutsideMethod() || !scope.getMethod().isConstructor() ||
                !scope.isFirstStatementInBlock() ||
                !isTopLevel()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.this.call"));
            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        // Slot 0 is the object being constructed, and it is passed as the receiver of the other
        // constructor.
        emitter.emitVar(loc, Opcodes.ALOAD, 0);
        // Each argument is emitted and then converted to the matching parameter type of the
        // resolved constructor.
        for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, method.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
        }
        emitter.emit(loc, method.getAsmMethod());
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public int getNumParameters() {
        return parameters.size();
    }
}
