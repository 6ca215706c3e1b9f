/*
 * Generates the synthetic members of a user-defined exception type: up to four constructors (no
 * argument, message, cause, message plus cause), initCause and getCause for the base Apex
 * exception only, and getTypeName for every exception type. createMethods must run before validate
 * or emit, because both iterate the method list, which stays null until then. Each constructor
 * body comes from createStatement, which wraps a lambda that emits the superclass constructor
 * call; for the base exception it then also stores the detail message field. A constructor the
 * user already declared is not generated, and in a code unit that is not file based that
 * declaration is marked invalid.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.Emit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.member.SystemModeEmit;
import apex.jorje.semantic.ast.modifier.Annotations;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.statement.ConstructorPreambleStatement;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.SymbolScope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.bcl.SystemMethods;
import apex.jorje.semantic.bcl.ThrowableMethods;
import apex.jorje.semantic.exception.UnexpectedCodePathException;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.method.Signature;
import apex.jorje.semantic.symbol.member.method.SignatureFactory;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.services.I18nSupport;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

public class UserExceptionMethods implements AstNode {
    /**
     * Pushed as the message by the no-argument and cause-only constructors, and stored by
     * PUT_DEFAULT_MESSAGE.
     */
    public static final String DEFAULT_MESSAGE = "Script-thrown exception";

    /**
     * The four constructor signatures are lookup keys in createMethods: a match in the defining
     * type's methods means the user declared that constructor, so the generated one is skipped.
     */
    private static final Signature NONE = SignatureFactory.create(
            "<init>",
            TypeInfos.VOID);

    private static final Signature MESSAGE = SignatureFactory.create(
            "<init>",
            TypeInfos.VOID,
            TypeInfos.STRING);

    /**
     * The cause parameter is declared as EXCEPTION even though the superclass call passes it as
     * parentCauseType.
     */
    private static final Signature CAUSE = SignatureFactory.create(
            "<init>",
            TypeInfos.VOID,
            TypeInfos.EXCEPTION);

    private static final Signature MESSAGE_CAUSE = SignatureFactory.create(
            "<init>",
            TypeInfos.VOID,
            TypeInfos.STRING,
            TypeInfos.EXCEPTION);

    /**
     * Field written on the emitting type's bytecode class by the two PUT emits; it is typed as a
     * String.
     */
    private static final String EXCEPTION_DETAIL_MESSAGE_FIELD_NAME = "sfdc_detailMessage";

    /**
     * this.sfdc_detailMessage = "Script-thrown exception";
     */
    public static final Emit PUT_DEFAULT_MESSAGE = createPutMessage(false);

    /**
     * this.sfdc_detailMessage = message;
     */
    private static final Emit PUT_MESSAGE = createPutMessage(true);

    /**
     * GLOBAL plus EXPLICIT_STATEMENT_EXECUTED, placed at the location of the defining type's
     * modifiers, shared by all four generated constructors.
     */
    private final ModifierGroup constructorModifiers;
    private final ModifierGroup methodModifiers;
    /**
     * Type of the cause argument in the superclass constructor descriptor: THROWABLE for the base
     * Apex exception, EXCEPTION for every other exception type.
     */
    private final TypeInfo parentCauseType;
    private final boolean isApexBaseException;
    private final Location loc;
    private final TypeInfo definingType;
    /**
     * Null until createMethods runs; after that an immutable list in generation order.
     */
    private List<Method> methods;

    public UserExceptionMethods(AstNode node, Location loc) {
        this.definingType = node.getDefiningType();
        this.loc = loc;
        // Compares Apex names, so this is true only for the type named exactly like
        // APEX_EXCEPTION.
        this.isApexBaseException = InternalTypeInfos.APEX_EXCEPTION.getApexName().equals(definingType.getApexName());
        this.parentCauseType = isApexBaseException ? InternalTypeInfos.THROWABLE : TypeInfos.EXCEPTION;
        this.constructorModifiers = ModifierGroup.builder()
                .addModifiers(
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                        ModifierTypeInfos.GLOBAL)
                .setLoc(definingType.getModifiers().getLoc())
                .build();
        // createMethodModifiers reads definingType and isApexBaseException, so this call must stay
        // after both are assigned.
        this.methodModifiers = createMethodModifiers();
    }

    /**
     * Builds an Emit that runs ALOAD 0 to push this, then pushes the value, then PUTFIELD consumes
     * both to store it in the detail message field.
     */
    private static Emit createPutMessage(boolean hasMessage) {
        return (emitter) -> {
            // Read when the emit runs, so the field owner is the type the emitter is currently on,
            // not a type fixed at construction.
            TypeInfo type = emitter.getType();

            // this.sfdc_detailMessage = message or default
            emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);

            // With hasMessage, slot 1 must hold the String parameter, which is true for the
            // message and message-plus-cause constructors.
            if (hasMessage) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
            } else {
                emitter.push(Locations.NONE, DEFAULT_MESSAGE);
            }
            emitter.emitField(Locations.NONE,
                    Opcodes.PUTFIELD,
                    type.getBytecodeName(),
                    EXCEPTION_DETAIL_MESSAGE_FIELD_NAME,
                    TypeInfos.STRING.getTypeSignature());
        };
    }

    /**
     * Builds a constructor body: the superclass call from body, then the preamble's own emission,
     * then the message store for the base exception only, then RETURN. hasMessage chooses between
     * storing slot 1 and storing DEFAULT_MESSAGE.
     */
    private Statement createStatement(final Emit body, final boolean hasMessage) {
        return new ConstructorPreambleStatement(this, loc, Statement.NOOP) {
            @Override
            public void emit(Emitter emitter) {
                // Other exception types run the superclass call inside a SystemModeEmit built for
                // definingType; the base exception emits it directly.
                if (!isApexBaseException) {
                    SystemModeEmit.builder()
                            .setType(definingType)
                            .setBody(body)
                            .build()
                            .emit(emitter);
                } else {
                    body.emit(emitter);
                }
                // Runs after the superclass constructor call, so whatever the preamble emits
                // follows object initialisation. Its statement is NOOP.
                super.emit(emitter);
                // Only the base exception writes sfdc_detailMessage, and only after the superclass
                // constructor has returned.
                if (isApexBaseException) {
                    if (hasMessage) {
                        PUT_MESSAGE.emit(emitter);
                    } else {
                        PUT_DEFAULT_MESSAGE.emit(emitter);
                    }
                }
                // The constructor is void, so a bare RETURN with an empty stack ends it.
                emitter.emit(Locations.NONE, Opcodes.RETURN);
            }
        };
    }

    /**
     * The superclass is called as super(String) with DEFAULT_MESSAGE, so a no-argument exception
     * begins with the message "Script-thrown exception"; no hidden parameter types are set.
     */
    private Method noneConstructor() {
        Statement root = createStatement(
                (emitter) -> {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.push(Locations.NONE, DEFAULT_MESSAGE);
                    emitter.emit(Locations.NONE, ObjectMethods.constructor(definingType.parents().superType(), TypeInfos.STRING));
                },
                false
        );

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root
        );
    }

    /**
     * Slot 1, declared by the hidden STRING parameter type, is forwarded as the message to
     * super(String).
     */
    private Method messageConstructor() {
        Statement root = createStatement(
                (emitter) -> {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                    emitter.emit(Locations.NONE, ObjectMethods.constructor(definingType.parents().superType(), TypeInfos.STRING));
                },
                true
        );

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.STRING)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root
        );
    }

    /**
     * The stack becomes this, DEFAULT_MESSAGE, cause (slot 1), matching the (String,
     * parentCauseType) superclass constructor; the caller's cause gets the default message.
     */
    private Method causeConstructor() {
        Statement root = createStatement(
                (emitter) -> {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.push(Locations.NONE, DEFAULT_MESSAGE);
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                    emitter.emit(Locations.NONE, ObjectMethods.constructor(definingType.parents().superType(), TypeInfos.STRING, parentCauseType));
                },
                false
        );

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.EXCEPTION)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root
        );
    }

    /**
     * Slot 1 is the message and slot 2 the cause, in the same order as the hidden parameter types
     * STRING, EXCEPTION.
     */
    private Method messageCauseConstructor() {
        Statement root = createStatement(
                (emitter) -> {
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                    emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 2);
                    emitter.emit(Locations.NONE, ObjectMethods.constructor(definingType.parents().superType(), TypeInfos.STRING, parentCauseType));
                },
                true
        );

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setConstructor()
                        .setHiddenParameterTypes(TypeInfos.STRING, TypeInfos.EXCEPTION)
                        .setName("<init>")
                        .setModifiers(constructorModifiers)
                        .setGenerated(Generated.ANONYMOUS_PROXIED),
                root
        );
    }

    /**
     * Generated initCause(cause): getCause() is checked first. Only a null result jumps straight
     * to the label; a non-null one first runs throwCauseAlreadySet. For example, a first
     * initCause(e) on an exception with no cause reaches Throwable.initCause directly, and a
     * second call takes the throwCauseAlreadySet path.
     */
    private Method initCause(final ModifierGroup methodModifiers) {
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.YES) {
            @Override
            public void emit(Emitter emitter) {
                Label branch = new Label();

                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, ThrowableMethods.getCause());
                // IFNULL consumes the getCause result, so the stack is empty on both paths into
                // the label.
                emitter.emitJump(Locations.NONE, Opcodes.IFNULL, branch);
                emitter.emit(Locations.NONE, SystemMethods.throwCauseAlreadySet());
                emitter.emit(branch);
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                emitter.emit(Locations.NONE, ThrowableMethods.initCause());
                // Throwable.initCause returns the throwable, so its result is popped before the
                // void RETURN.
                emitter.emit(Locations.NONE, Opcodes.POP);
                emitter.emit(Locations.NONE, Opcodes.RETURN);
            }
        };

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setReturnType(TypeInfos.VOID)
                        .setParameters(
                                Parameter.builder()
                                        .setName("cause")
                                        .setType(TypeInfos.EXCEPTION)
                                        .setDefiningType(definingType)
                                        .build()
                        )
                        .setName("initCause")
                        .setModifiers(methodModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    /**
     * Returns the inherited Throwable.getCause result as the method's declared EXCEPTION return
     * type.
     */
    private Method getCause(final ModifierGroup methodModifiers) {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, ThrowableMethods.getCause());
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setReturnType(TypeInfos.EXCEPTION)
                        .setName("getCause")
                        .setModifiers(methodModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    /**
     * The Apex name is pushed as a constant when the code is emitted, so each exception type
     * returns its own name without any runtime lookup.
     */
    private Method getTypeName(final ModifierGroup methodModifiers) {
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.push(Locations.NONE, definingType.getApexName());
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(definingType)
                        .setReturnType(TypeInfos.STRING)
                        .setName("getTypeName")
                        .setModifiers(methodModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    /**
     * Generation order is none, message, cause, message-plus-cause, then initCause and getCause
     * for the base exception, then getTypeName. Example: a type that is not file based and
     * declares its own (String) constructor gets no message constructor, and its constructor is
     * marked invalid at its own location; the result is none, cause, message-plus-cause,
     * getTypeName.
     */
    public void createMethods(SymbolScope scope) {
        ImmutableList.Builder<Method> builder = ImmutableList.builder();

        MethodInfo method;

        // Decides whether a user-declared constructor with a generated signature is an error (not
        // file based) or silently kept in place of the generated one (file based).
        boolean isFileBased = definingType
                .getCodeUnitDetails()
                .isFileBased();

        method = definingType.methods().get(NONE);
        if (method == null) {
            builder.add(noneConstructor());
        } else if (!isFileBased) {
            scope.getErrors().markInvalid(
                    this,
                    method.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", NONE)
            );
        }

        method = definingType.methods().get(MESSAGE);
        if (method == null) {
            builder.add(messageConstructor());
        } else if (!isFileBased) {
            scope.getErrors().markInvalid(
                    this,
                    method.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", MESSAGE)
            );
        }

        method = definingType.methods().get(CAUSE);
        if (method == null) {
            builder.add(causeConstructor());
        } else if (!isFileBased) {
            scope.getErrors().markInvalid(
                    this,
                    method.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", CAUSE)
            );
        }

        method = definingType.methods().get(MESSAGE_CAUSE);
        if (method == null) {
            builder.add(messageCauseConstructor());
        } else if (!isFileBased) {
            scope.getErrors().markInvalid(
                    this,
                    method.getLoc(),
                    I18nSupport.getLabel("invalid.exception.constructor.already.defined", MESSAGE_CAUSE)
            );
        }

        // Only the base exception gets initCause and getCause, both built with the shared
        // methodModifiers.
        if (isApexBaseException) {
            builder.add(initCause(methodModifiers), getCause(methodModifiers));
        }
        builder.add(getTypeName(methodModifiers));

        methods = builder.build();
    }

    /**
     * GLOBAL if the exception type is global, otherwise PUBLIC, plus EXPLICIT_STATEMENT_EXECUTED,
     * OVERRIDE and VIRTUAL; the base exception also gets APEX_SFDC_ONLY_FALSE. The resolved group
     * is shared by getTypeName, initCause and getCause.
     */
    private ModifierGroup createMethodModifiers() {
        ModifierGroupBuilder builder = ModifierGroup.builder()
                .addModifiers(
                        definingType.getModifiers().has(ModifierTypeInfos.GLOBAL)
                                ? ModifierTypeInfos.GLOBAL
                                : ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                        ModifierTypeInfos.OVERRIDE,
                        ModifierTypeInfos.VIRTUAL)
                .setLoc(definingType.getModifiers().getLoc());

        if (isApexBaseException) {
            builder.addAnnotation(Annotations.APEX_SFDC_ONLY_FALSE);
        }

        return builder.build().resolve();
    }

    @Override
    public <T extends Scope> void traverse(
            AstVisitor<T> visitor,
            T scope) {
        // The null check lets traversal run before createMethods; in that case only this node
        // itself is visited. visitEnd is called either way.
        if (visitor.visit(this, scope) && methods != null) {
            for (Method method : methods) {
                method.traverse(visitor, scope);
            }
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // markInvalid from a constructor clash in createMethods lands on this node, which skips
        // validating the generated methods.
        if (scope.getErrors().isInvalid(this)) {
            return;
        }

        for (Method method : methods) {
            method.validate(symbols, scope);
        }
    }

    /**
     * The node has no source location of its own, so any caller reaches
     * UnexpectedCodePathException.
     */
    @Override
    public Location getLoc() {
        throw new UnexpectedCodePathException();
    }

    @Override
    public void emit(Emitter emitter) {
        // Emits the generated methods in list order; this needs createMethods to have run first.
        for (Method method : methods) {
            method.emit(emitter);
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }
}
