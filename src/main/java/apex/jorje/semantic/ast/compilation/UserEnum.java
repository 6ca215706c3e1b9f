/*
 * Builds the compiler's node for a user-declared enum and carries it through traversal, validation
 * and bytecode emission. The constructor derives the enum's type info from the declaration, turns
 * each non-null constant into a field, and synthesizes seven methods: static initializer,
 * constructor, values, valueOf, ordinal, equals and hashCode. traverse, validate and emit each
 * walk the same children in the same order: modifiers, then fields, then methods, then additional
 * info. emit writes the class through a pushed type context and then stores the resulting bytes
 * and code locations as this compilation's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.EnumDecl;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeFactory;
import apex.jorje.semantic.ast.AstNodeUtil;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.FieldFactory;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.MethodFactory;
import apex.jorje.semantic.ast.member.Parameter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.statement.SimpleStatement;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.bcl.ClassMethods;
import apex.jorje.semantic.bcl.EnumMethods;
import apex.jorje.semantic.bcl.ListMethods;
import apex.jorje.semantic.bcl.ObjectMethods;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.Generated;
import apex.jorje.semantic.symbol.member.method.StandardMethodInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.GenericTypeInfoFactory;
import apex.jorje.semantic.symbol.type.InternalTypeInfos;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import org.objectweb.asm.Opcodes;

import java.util.List;

public class UserEnum extends Compilation {

    /**
     * Upper bound checked in validate against the number of fields; because the test is >=, 99
     * fields pass but exactly 100 are rejected unless the namespace is reserved.
     */
    public static final int MAX_NUM_ITEMS = 100;

    private final Identifier name;

    /**
     * Type info built from the source file and compilation unit; every synthesized method and
     * emitted field is defined on it.
     */
    private final TypeInfo enumType;
    /**
     * The type's own modifiers plus FINAL and STATIC; used for the constant fields and for the
     * values() method.
     */
    private final ModifierGroup enumModifiers;
    /**
     * Constant identifiers in declaration order with null members dropped; this order fixes each
     * constant's ordinal in the static initializer and its position in the list values() returns.
     */
    private final List<Identifier> enums;

    private final List<Field> fields;
    private final List<Method> methods;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;

    public UserEnum(
            SourceFile source,
            AstNode definingNode,
            CompilationUnit.EnumDeclUnit compilationUnit
    ) {
        // Assignment order matters here: enumType and enumModifiers must be set before the create*
        // calls, because createValues reads both immediately and every factory call uses enumType.
        EnumDecl body = compilationUnit.body;

        this.name = body.name;
        this.enumType = StandardTypeInfoImpl.builder()
                .setFileBase(
                        source,
                        AstNodeUtil.getDefiningType(definingNode),
                        compilationUnit
                )
                .build();

        this.enumModifiers = enumType.getModifiers()
                .copy()
                .addModifiers(ModifierTypeInfos.FINAL, ModifierTypeInfos.STATIC)
                .build();
        // Null entries in the parsed member list are filtered out before the immutable copy, so
        // later loops never see a null identifier.
        this.enums = ImmutableList.copyOf(AstNodeFactory.filterNotNull(body.members));
        this.fields = FieldFactory.createEnumFields(this, enumModifiers, enums);
        // The generated method bodies read enums and enumType only when emitted, but the method
        // signatures are built now, while the constructor is still running.
        this.methods = ImmutableList.of(
                createClinit(), createInit(), createValues(), createValueOf(),
                createOrdinal(), createEquals(), createHashCode()
        );
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningNode(this)
                .build();
        // Wraps the type's declared modifiers, not enumModifiers, so the added FINAL and STATIC
        // are not validated or emitted as class-level modifiers.
        this.modifiers = new ModifierNode(this, enumType.getModifiers());
    }

    @Override
    public <T extends Scope> void traverse(
            AstVisitor<T> visitor,
            T scope
    ) {
        // The push is paired with a pop in finally, so the scope stays balanced even if a visitor
        // throws.
        scope.push(this);
        try {
            // Children are visited only when visit returns true, while visitEnd runs in both
            // cases.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Field field : fields) {
                    field.traverse(visitor, scope);
                }
                for (Method method : methods) {
                    method.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(
            SymbolResolver symbols,
            ValidationScope scope
    ) {
        scope.push(this);
        try {
            // Top-level modifier rules and the enum's own name are checked first; any error from
            // these ends validation early, skipping the item limit and all member checks, while
            // the finally block still pops the scope.
            scope.getErrors().addIfError(
                    this,
                    AnnotationRuleUtil.validateHasTopLevelModifiers(this)
            );
            scope.getErrors()
                    .addIfError(
                            this,
                            name.loc,
                            IdentifierValidator.builder(
                                    enumType,
                                    name.value,
                                    IdentifierValidator.Type.ENUM
                            ).asTopLevel(TypeInfoUtil.isTopLevel(enumType))
                                    .validate()
                    );
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            // A reserved namespace exempts the enum from both the item limit and the per-constant
            // identifier checks below.
            boolean isReservedNamespace = symbols.getAccessEvaluator()
                    .isReservedNamespace(enumType.getNamespace());
            if (fields.size() >= MAX_NUM_ITEMS && !isReservedNamespace) {
                // Marking the enum invalid does not stop validation, so the field and method
                // checks below still run and can report further errors.
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("max.enums.exceeded", MAX_NUM_ITEMS));
            }

            for (Field field : fields) {
                // This local shadows the name field; it is the field's own name, checked as a
                // variable identifier.
                String name = field.getFieldInfo().getName();
                scope.getErrors()
                        .addIfError(
                                this,
                                field.getLoc(),
                                IdentifierValidator
                                        .builder(
                                                enumType,
                                                name,
                                                IdentifierValidator.Type.VARIABLE
                                        )
                                        .withIgnoreCheck(isReservedNamespace)
                                        .validate()
                        );
                // Each field is checked as an identifier first and then validated itself, so one
                // constant can report errors from both checks.
                field.validate(symbols, scope);
            }

            for (Method method : methods) {
                method.validate(symbols, scope);
            }
            additionalInfo.validate(symbols, scope);
            modifiers.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // A fresh type context owns the class writer into which all members of this enum are
        // written.
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                .setType(enumType)
                .build();
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the modifiers emit, so
            // class-level annotations attach to the class; it is unset before fields and methods
            // emit.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Field field : fields) {
                field.emit(emitter);
            }
            for (Method method : methods) {
                method.emit(emitter);
            }
            additionalInfo.emit(emitter);
        } finally {
            // The pop and the output capture sit in finally, so the type stack is restored and
            // output is built from the writer's current bytes even when emission throws.
            emitter.getTypeStack().pop();
            setOutput(
                    CompilationOutput.builder(enumType)
                            .setBytes(clazz.getClassWriter().toByteArray())
                            .setLines(clazz.getKnownCodeLocations())
                            .build()
            );
        }
    }

    private Method createClinit() {
        // For each constant, the body emits NEW and DUP, pushes the constant's name and a running
        // ordinal, calls the constructor (which uses the duplicated reference), and stores the
        // remaining reference with PUTSTATIC into the static field of the same name. For constants
        // A, B, C, the ordinals are 0, 1 and 2.
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                int i = 0;
                for (Identifier name : enums) {
                    emitter.emitType(Locations.NONE, Opcodes.NEW, enumType.getBytecodeName());
                    emitter.emit(Locations.NONE, Opcodes.DUP);
                    emitter.push(Locations.NONE, name.value);
                    // Post-increment gives the first constant ordinal 0, so ordinals match
                    // positions in enums.
                    emitter.push(Locations.NONE, i++);
                    emitter.emit(Locations.NONE, EnumMethods.constructor(enumType));
                    emitter.emitField(
                            Locations.NONE,
                            Opcodes.PUTSTATIC,
                            enumType.getBytecodeName(),
                            name.value,
                            enumType.getTypeSignature()
                    );
                }
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.STATIC)
                .build();
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<clinit>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    private Method createInit() {
        // Loads this, the name string and the int ordinal from local slots 0, 1 and 2, in the
        // order of the two declared parameters, and passes them to the enum constructor from
        // EnumMethods.
        Statement root = new SimpleStatement(this, SimpleStatement.Returnable.NO) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                emitter.emitVar(Locations.NONE, Opcodes.ILOAD, 2);
                emitter.emit(Locations.NONE, EnumMethods.constructor());
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(
                        ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED,
                        ModifierTypeInfos.PRIVATE
                )
                .build();
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.VOID)
                        .setName("<init>")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder()
                                        .setName("str")
                                        .setType(TypeInfos.STRING)
                                        .setDefiningType(enumType)
                                        .build(),
                                Parameter.builder()
                                        .setName("val")
                                        .setType(InternalTypeInfos.PRIMITIVE_INTEGER)
                                        .setDefiningType(enumType)
                                        .build()
                        ),
                root
        );
    }

    private Method createValues() {
        TypeInfo list = GenericTypeInfoFactory.createList(enumType);
        // Builds a new list of the enum type and appends each constant in declaration order;
        // addNoReturn leaves nothing on the stack, so the DUP before each add keeps the list
        // reference available for the next one.
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitType(Locations.NONE, Opcodes.NEW, list);
                emitter.emit(Locations.NONE, Opcodes.DUP);
                emitter.emit(Locations.NONE, ObjectMethods.constructor(list));
                for (Identifier name : enums) {
                    emitter.emit(Locations.NONE, Opcodes.DUP);
                    emitter.emitField(
                            Locations.NONE,
                            Opcodes.GETSTATIC,
                            enumType.getBytecodeName(),
                            name.value,
                            enumType.getTypeSignature()
                    );
                    emitter.emit(Locations.NONE, ListMethods.addNoReturn(list));
                }
                // The list is duplicated before the readonly call, and ARETURN then returns the
                // reference left on top of the stack.
                emitter.emit(Locations.NONE, Opcodes.DUP);
                emitter.emit(Locations.NONE, ListMethods.readonly(list));
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(list)
                        .setName("values")
                        .setModifiers(enumModifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    private Method createValueOf() {
        // Static method, so slot 0 holds the string argument. The body resolves the enum's class
        // by its bytecode name, passes the class and the string to EnumMethods.valueOf, and casts
        // the result to the enum type because the call's declared return type is wider.
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.push(Locations.NONE, enumType.getBytecodeName());
                emitter.emit(Locations.NONE, ClassMethods.forName());
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, EnumMethods.valueOf(enumType));
                emitter.emitType(Locations.NONE, Opcodes.CHECKCAST, enumType);
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.STATIC)
                .build();
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(enumType)
                        .setName("valueOf")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder()
                                        .setName("str")
                                        .setType(TypeInfos.STRING)
                                        .setDefiningType(enumType)
                                        .build()
                        ),
                root
        );
    }

    private Method createOrdinal() {
        // Calls the ordinal method from EnumMethods on this and boxes the primitive int to
        // Integer, because the declared return type is INTEGER rather than a primitive.
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, EnumMethods.ordinal());
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED, ModifierTypeInfos.PUBLIC,
                        ModifierTypeInfos.OVERRIDE)
                .build();
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("ordinal")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    private Method createEquals() {
        // Compares this with the argument through the plain Java equals and boxes the primitive
        // result to match the BOOLEAN return type.
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 1);
                emitter.emit(Locations.NONE, ObjectMethods.javaEquals());
                emitter.box(TypeInfos.BOOLEAN);
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.BOOLEAN)
                        .setName("equals")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS)
                        .setParameters(
                                Parameter.builder()
                                        .setName("obj")
                                        .setType(TypeInfos.OBJECT)
                                        .setDefiningType(enumType)
                                        .build()
                        ),
                root
        );
    }

    private Method createHashCode() {
        // Uses the plain Java hashCode of this and boxes it to match the INTEGER return type.
        Statement root = new SimpleStatement(this) {
            @Override
            public void emit(Emitter emitter) {
                emitter.emitVar(Locations.NONE, Opcodes.ALOAD, 0);
                emitter.emit(Locations.NONE, ObjectMethods.javaHashCode());
                emitter.box(TypeInfos.INTEGER);
                emitter.emit(Locations.NONE, Opcodes.ARETURN);
            }
        };

        ModifierGroup modifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addModifiers(ModifierTypeInfos.GLOBAL)
                .build();
        return MethodFactory.create(
                this,
                StandardMethodInfo.builder()
                        .setDefiningType(enumType)
                        .setReturnType(TypeInfos.INTEGER)
                        .setName("hashCode")
                        .setModifiers(modifiers)
                        .setGenerated(Generated.ANONYMOUS),
                root
        );
    }

    @Override
    public Location getLoc() {
        // Errors reported against the enum itself point at its name identifier.
        return name.loc;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        // Only the type and the constant names are printed; fields and methods are left out.
        return MoreObjects.toStringHelper(this)
                .add("enumType", enumType)
                .add("enums", enums)
                .toString();
    }

    @Override
    public TypeInfo getDefiningType() {
        return enumType;
    }
}
