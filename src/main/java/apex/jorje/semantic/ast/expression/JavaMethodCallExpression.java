/*
 * Resolves and compiles a call to a static Java method, written as a class path followed by a
 * method name, with Apex argument expressions. Validate requires a trusted defining type and
 * validates the arguments. It then loads the Java class by name, looks up the method by argument
 * types and requires it to be static. The method it finds is stored for emit. Emit pushes the
 * converted arguments, invokes the method, and balances the stack according to whether the call is
 * top-level and whether it returns a value.
 */
package apex.jorje.semantic.ast.expression;

import apex.jorje.data.Location;
import apex.jorje.data.ast.Expr;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.TypeConversion;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.I18nSupplier;
import apex.jorje.semantic.common.Result;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.JavaTypeInfoUtil;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.printers.PrintContext;
import apex.jorje.services.printers.PrinterUtil;

import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class JavaMethodCallExpression extends Expression {
    private final Location loc;
    /**
     * Identifiers from the parser: all but the last name the class, and the last names the method.
     */
    private final java.util.List<Identifier> names;
    /**
     * Print context shared by the two printer calls that turn the names into strings.
     */
    private final PrintContext ctx;
    private final List<Expression> parameters;
    /**
     * Set by validate; emit reads it for the parameter types, the ASM method and whether a value
     * is returned.
     */
    private MethodInfo method;

    public JavaMethodCallExpression(AstNode definingNode, Expr.JavaMethodCallExpr expr) {
        super(definingNode);
        this.loc = expr.loc;
        this.names = expr.names;
        this.ctx = new PrintContext();
        this.parameters = AstNodeFactory.createExpressions(this, expr.inputParameters);
    }

    @Override
    public <T extends Scope> void traverse(
            AstVisitor<T> visitor, T scope) {
        if (visitor.visit(this, scope)) {
            for (Expression parameter : parameters) {
                parameter.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(
            SymbolResolver symbols, ValidationScope scope) {
        // Java expressions are only allowed in trusted code.
        if (!getDefiningType().getCodeUnitDetails().isTrusted()) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("illegal.java.expression"));
            return;
        }

        // Every argument is validated and its type collected before any error check, so each
        // argument reports its own errors.
        ImmutableList.Builder<TypeInfo> builder = ImmutableList.builder();
        for (Expression expression : parameters) {
            expression.validate(symbols, scope);
            builder.add(expression.getType());
        }
        // This local list of types shadows the parameters field; the check below uses
        // this.parameters, the argument expressions.
        List<TypeInfo> parameters = builder.build();
        if (scope.getErrors().isInvalid(this.parameters)) {
            scope.getErrors().markInvalid(this);
            return;
        }

        // At least two names are required, one for the class and one for the method; a single name
        // has no class part.
        if (names.size() <= 1) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression"));
            return;
        }

        // For names a, b, C, m, className is printed from a, b and C as a dotted name, and
        // methodName is m.
        final String className = PrinterUtil.get().getFactory().dottedIdentifier().print(
                names.subList(0, names.size() - 1),
                ctx);
        final String methodName = PrinterUtil.get().getFactory().identifierPrinter().print(
                names.get(names.size() - 1),
                ctx);
        Class clazz = JavaTypeInfoUtil.get().lookupClass(className);

        if (clazz == null) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.class.not.found", className));
            return;
        }

        TypeInfo definingType = JavaTypeInfoUtil.get().createJava(clazz);

        // The signature carries the argument types collected above. The node's type is taken
        // afterwards from the found method's return type, not from this VOID.
        Signature signature = SignatureFactory.create(methodName, TypeInfos.VOID, parameters);

        // Looked up in a static context on the Java type built from the loaded class.
        Result<MethodInfo> result = symbols.lookupMethodInfo(
                getDefiningType(),
                IdentifierContext.STATIC,
                definingType,
                signature);

        // addIfError records a failed lookup with a message naming the signature and the class,
        // and returns true so that validation stops.
        if (scope.getErrors().addIfError(
                this,
                result,
                I18nSupplier.create("invalid.java.expression.method.not.found", signature, className))) {
            return;
        }

        method = result.get();
        // A non-static match is rejected, since emit invokes the method without pushing any
        // receiver.
        if (!method.getModifiers().has(ModifierTypeInfos.STATIC)) {
            scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.java.expression.method.not.static",
                    methodName, className));

            return;
        }

        setType(method.getReturnType());
    }

    @Override
    public void emit(Emitter emitter) {
        int i = 0;
        // Each argument is emitted, then converted to the declared parameter type at the same
        // position, with i counting alongside the loop.
        for (Expression expression : parameters) {
            expression.emit(emitter);
            TypeConversion.emit(loc, emitter, expression.getType(), method.getParameterTypes().get(i++));
        }

        emitter.emit(loc, method.getAsmMethod());

        // A top-level call's unused return value is popped. A nested call to a void method pushes
        // null so that the enclosing expression still finds a value.
        if (isTopLevel() && method.hasReturnValue()) {
            emitter.emit(loc, Opcodes.POP);
        }

        if (!isTopLevel() && !method.hasReturnValue()) {
            emitter.emit(loc, Opcodes.ACONST_NULL);
        }
    }

    @Override
    public Location getLoc() {
        return loc;
    }
}
