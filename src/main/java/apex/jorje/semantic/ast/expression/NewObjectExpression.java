/*
 * Checks and emits `new T(args)`. The constructor builds one expression per argument. validate
 * checks the arguments first, then resolves T, rejects interfaces and abstract types, selects a
 * constructor by the argument types, checks that it is visible and only then sets the node's type.
 * emit relies on the constructor that validate stored. It leaves the new object on the operand
 * stack unless the expression stands alone as a statement.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.NewObject;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SObjectMethods;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.common.iterator.EqualPairIterator;
import apex.jorje.semantic.common.iterator.Pair;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.BasicType;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.MethodCallVisibility;
import apex.jorje.services.I18nSupport;

import org.objectweb.asm.Opcodes;

import java.util.List;
import java.util.stream.Collectors;

/**
 * `new T(arguments)`: calls the constructor of T that the arguments select. A new row (SObject) is
 * also told that its initialization is complete.
 */
public class NewObjectExpression extends Expression {
    private final Location loc;
    private final TypeRef typeRef;
    private final List<Expression> parameters;
    /**
     * Set only by validate, and only once the lookup succeeds. emit dereferences it, so emit must
     * follow a validate that left this node valid.
     */
    private MethodInfo constructor;

    public NewObjectExpression(AstNode definingNode, Expr.NewExpr expr, NewObject.NewStandard x) {
        super(definingNode);
        this.loc = expr.loc;
        this.typeRef = x.type;
        this.parameters = AstNodeFactory.createExpressions(this, x.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // When visit returns false the arguments are skipped, but visitEnd still runs.
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        for (Expression parameter : parameters) {
            parameter.validate(symbols, scope);
        }
        // An invalid argument marks this node invalid without a message of its own, so the
        // argument's errors are not reported twice.
        if (scope.getErrors().isInvalid(parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        TypeInfo type = symbols.lookupTypeInfo(getDefiningType(), typeRef);
        if (!type.isResolved()) {
            scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(type));
            return;
        }
        // Neither interfaces nor abstract types can be instantiated; the error label names the
        // type.
        if (type.getUnitType() == UnitType.INTERFACE || type.getModifiers().has(ModifierTypeInfos.ABSTRACT)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.new.abstract", type));
            return;
        }

        // The constructor is looked up as a method named "<init>" returning void, with the
        // arguments' types in order. For example, `new Foo(1, 'a')` looks up `<init>(Integer,
        // String)`.
        Signature signature = SignatureFactory.create("<init>", TypeInfos.VOID,
                parameters.stream().map(Expression::getType).collect(Collectors.toList()));
        Result<MethodInfo> result = symbols.lookupMethodInfo(getDefiningType(), IdentifierContext.OBJECT, type, signature);
        // addIfError records the message built from the signature when the lookup failed and
        // returns true. In that case the constructor and the type stay unset.
        if (scope.getErrors().addIfError(this, result, I18nSupplier.create("invalid.constructor", signature))) {
            return;
        }
        constructor = result.get();
        // Visibility is judged from the calling type. Whether the caller is a test method is
        // passed along, since it can change what is reachable.
        List<String> visibilityErrors = MethodCallVisibility.calculate(getDefiningType(),
                symbols.getAccessEvaluator(), scope.isTestMethod(), constructor);
        if (!visibilityErrors.isEmpty()) {
            scope.getErrors().markInvalid(this, visibilityErrors);
            return;
        }
        // The type is set last, so only a node that passed every check has one.
        setType(type);
    }

    @Override
    public void emit(Emitter emitter) {
        // NEW then DUP: the constructor call consumes one reference and the other remains as the
        // expression's value.
        emitter.emitType(loc, Opcodes.NEW, getType());
        emitter.emit(loc, Opcodes.DUP);
        // Each argument is paired with the constructor's declared parameter type in the same
        // position. TypeConversion emits any conversion from the argument's type to the
        // parameter's.
        for (Pair<Expression, TypeInfo> pair : EqualPairIterator.iterable(parameters, constructor.getParameterTypes())) {
            pair.left.emit(emitter);
            TypeConversion.emit(loc, emitter, pair.left.getType(), pair.right);
        }
        emitter.emit(loc, constructor.getAsmMethod());
        // For a row, a second DUP lets the initializationCompleted call consume one copy while the
        // new row stays on the stack.
        if (getType().getBasicType() == BasicType.SOBJECT) {
            emitter.emit(loc, Opcodes.DUP);
            emitter.emit(loc, SObjectMethods.initializationCompleted(getType()));
        }
        // When the expression is a statement of its own, the unused result is popped.
        if (isTopLevel()) {
            emitter.emit(loc, Opcodes.POP);
        }
    }

    /**
     * The type's name as written, without type arguments.
     */
    public String getMethodName() {
        // A class reference joins its identifiers with dots, for example Outer and Inner give
        // "Outer.Inner". Any other reference uses its string form.
        return typeRef instanceof TypeRef.ClassTypeRef
                ? ((TypeRef.ClassTypeRef) typeRef).className.stream().map(id -> id.value).collect(Collectors.joining("."))
                : String.valueOf(typeRef);
    }

    public TypeRef getTypeRef() {
        return typeRef;
    }

    public List<Expression> getParameters() {
        return parameters;
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
