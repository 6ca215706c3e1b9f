/*
 * Represents a method declaration in the syntax tree: the method builder, a modifier node, a scope
 * of local variables and the body statement wrapped in a `MethodBlockStatement`. `resolve` must
 * run before `validate`, `emit` or `getMethodInfo`, because each reads `methodInfo`. `resolve`
 * resolves the return type and the parameters against the defining type, then builds the
 * `MethodInfo`. `validate` checks the name, return-type visibility, parameters, parameter count,
 * modifiers, constructor name and body. `emit` packs the body-generation steps into an anonymous
 * `Emit` and hands it to `MethodEmit`, which opens the bytecode method around it.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.statement.MethodBlockStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfoBuilder;
import apex.jorje.semantic.symbol.member.variable.LocalInfo;
import apex.jorje.semantic.symbol.member.variable.LocalVariableScope;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;

import java.util.Optional;

import org.objectweb.asm.Opcodes;

public class Method implements AstNode {
    /**
     * Upper bound enforced in `validate`. A method with 33 parameters is marked invalid and the
     * rest of its validation is skipped.
     */
    public static final int MAX_PARAMETERS = 32;

    private final TypeInfo definingType;
    private final StandardMethodInfoBuilder builder;
    private final ModifierNode modifiers;
    /**
     * Holds the method's locals. Every entry gets its slot allocated at the start of the emitted
     * body.
     */
    private final LocalVariableScope locals;
    private final MethodBlockStatement body;
    private final ModifierGroup modifiersInfo;

    /**
     * Available only after {@link #resolve(SymbolResolver)} has been called.
     */
    private MethodInfo methodInfo;

    /**
     * Package-private. Callers go through `MethodFactory.create`.
     */
    Method(AstNode definingNode, StandardMethodInfoBuilder builder, Statement root) {
        this.definingType = definingNode.getDefiningType();
        this.builder = builder;
        this.modifiers = new ModifierNode(this, builder.getModifiers());
        this.modifiersInfo = builder.getModifiers();
        this.locals = new LocalVariableScope();
        this.body = new MethodBlockStatement(this, root);
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);

        if (visitor.visit(this, scope)) {
            // Children are visited in order: modifiers, then the builder's parameters, then the
            // body. Using the builder's parameters lets traversal work before `resolve`.
            modifiers.traverse(visitor, scope);

            for (Parameter parameter : builder.getParameters()) {
                parameter.traverse(visitor, scope);
            }

            body.traverse(visitor, scope);
        }

        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    @Override
    public final void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // The identifier check applies only to user-defined methods that are not constructors.
            // Constructors are checked against the type name further down instead.
            if (methodInfo.getGenerated().isUserDefined && !methodInfo.isConstructor()) {

                scope.getErrors().addIfError(this, methodInfo.getLoc(),
                    IdentifierValidator.builder(getDefiningType(), methodInfo.getName(), IdentifierValidator.Type.METHOD)
                        .validate());
            }

            // The return type, including its generic type arguments, must be visible from the
            // defining type.
            if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(),
                    getDefiningType(),
                    methodInfo.getReturnType(),
                    false,
                    Visibility.CheckGenericTypeArguments.YES)) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("type.not.visible", methodInfo.getReturnType()));
            }

            for (Parameter parameter : methodInfo.getParameters()) {
                parameter.validate(symbols, scope);
            }

            // Each parameter has already been validated by this point. Too many parameters ends
            // validation here, so modifiers, constructor name and body go unchecked.
            if (methodInfo.getParameters().size() > MAX_PARAMETERS) {
                scope.getErrors().markInvalid(this,
                    I18nSupport.getLabel("invalid.number.parameters", MAX_PARAMETERS));
                return;
            }

            modifiers.validate(symbols, scope);

            // A user-defined constructor's name must equal the code unit name, ignoring case. For
            // example, `foo` in unit `Foo` passes, while `Bar` is reported and validation stops.
            if (methodInfo.isConstructor() && methodInfo.getGenerated().isUserDefined
                    && !getDefiningType().getCodeUnitDetails().getName().equalsIgnoreCase(builder.getInputName().value)) {
               scope.getErrors().markInvalid(this,
                       I18nSupport.getLabel("invalid.constructor.name", builder.getInputName().value));
               return;
            }

            // A non-abstract method's body is validated and must exist. If the method returns a
            // value, the body must be returnable. An abstract method must have no body.
            if (!modifiersInfo.has(ModifierTypeInfos.ABSTRACT)) {

                body.validate(symbols, scope);

                if (!body.hasBody()) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("method.must.have.body"));
                }

                if (!body.isReturnable() && methodInfo.hasReturnValue()) {
                    scope.getErrors().markInvalid(this,
                            I18nSupport.getLabel("invalid.return.non.void", methodInfo.getReturnType()));
                }
            } else {
                if (body.hasBody()) {
                    scope.getErrors().markInvalid(this, I18nSupport.getLabel("abstract.methods.cannot.have.body"));
                }
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public final void emit(final Emitter emitter) {
        assert methodInfo.getGenerated().isEmitted : "method should not be emitted";

        final Emit body = new Emit() {
            @Override
            public void emit(Emitter emitter) {
                final TypeStack.TypeContext context = emitter.getTypeStack().peek();

                // Every local is given its slot before any body code is emitted.
                for (LocalInfo variable : locals.all()) {
                    variable.getPosition(emitter); // allocate any local slots

                }

                if (!modifiersInfo.has(ModifierTypeInfos.ABSTRACT)) {
                    // The extra code location is recorded only for non-test methods whose
                    // `Generated` settings ask for it.
                    if (!modifiersInfo.isTestOrTestSetup()
                        && methodInfo.getGenerated().emitAdditionalCodeLocations) {
                        emitter.emitAdditionalCodeLocation(
                            methodInfo.getLoc(),
                            context.getType().getBytecodeName(),
                            methodInfo.isPropertyAccessor()
                        );
                    }

                    // For user-defined methods of a test class, or methods marked test, this
                    // pushes the test flag as a boxed boolean and then calls `ensureTestContext`
                    // before the body runs.
                    if ((TypeInfoUtil.isInTestClass(methodInfo) || modifiersInfo.isTest()) && methodInfo.getGenerated().isUserDefined) {
                        // initialize test execution state for test classes & methods
                        emitter.push(Locations.NONE, modifiersInfo.isTest());
                        emitter.box(TypeInfos.BOOLEAN);
                        emitter.emit(Locations.NONE, SystemMethods.ensureTestContext());
                    }

                    if (methodInfo.getGenerated().isUserDefined) {
                        // A user-defined body is wrapped by `SystemModeEmit`, with test-limit
                        // setup enabled for everything except constructors. Any other body is
                        // emitted directly.
                        SystemModeEmit.builder()
                                .setType(context.getType())
                                .setBody(Method.this.body)
                                .setSetupTestLimits(!methodInfo.isConstructor())
                                .build()
                                .emit(emitter);
                    } else {
                        Method.this.body.emit(emitter);
                    }

                    // The trailing RETURN is added only for void methods. Non-void methods rely on
                    // the returnable-body check in `validate`.
                    if (!Method.this.body.isLastStatementReturn() && !methodInfo.hasReturnValue()) {
                       // Always emit RETURN as the last instruction of this unit type. If the last statement is
                       // a return statement the bytecode will be correct. However if the block doesn't emit any
                       // code (eg. empty block) we should still return.
                       emitter.emit(Locations.NONE, Opcodes.RETURN);
                    }
                }
            }
        };

        // `MethodEmit` opens the method and pushes the method context, then calls the anonymous
        // body above.
        new MethodEmit(methodInfo, body).emit(emitter);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    @Override
    public Location getLoc() {
        return builder.getLoc();
    }

    public MethodInfo getMethodInfo() {
        assert methodInfo != null : "method hasn't been resolved: " + builder.getName();
        return methodInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // `resolve` runs its work once; later calls return immediately.
        if (methodInfo != null) {
            return;
        }

        // The return type and the parameters are resolved before `build`, so the `MethodInfo` is
        // built from resolved types.
        builder.getReturnType().resolve(symbols, getDefiningType());

        for (Parameter parameter : builder.getParameters()) {
            parameter.resolve(symbols);
        }

        methodInfo = builder.build();
    }

    public TypeRef getReturnTypeRef() {
        return builder.getReturnType().getRef();
    }

    public LocalVariableScope getLocals() {
        return locals;
    }

    public ModifierGroup getModifiers() {
        return modifiersInfo;
    }

    public ModifierNode getModifiersNode() {
        return modifiers;
    }

    @Override
    public String toString() {
        return Optional.ofNullable(methodInfo).map(Object::toString).orElse(builder.toString());
    }
}
