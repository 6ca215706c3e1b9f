/*
 * Builds the semantic node for one Apex class declaration and drives its three passes: visitor
 * traversal, validation and bytecode emission. The constructor resolves the formal type arguments
 * to pick a standard or generic type info, then derives everything else from that type: the
 * members, a constructor preamble over the instance statements, generated constructor or exception
 * methods, bridge methods and additional info. traverse and validate push this node onto the
 * scope, and emit pushes its type context onto the emitter's type stack. Each then walks the same
 * children in its own order and pops in a finally block. emit stores the class bytes and known
 * code locations as this node's output.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.ClassDecl;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeUtil;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
import apex.jorje.semantic.ast.statement.Statement;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.AbstractTypeInfo;
import apex.jorje.semantic.symbol.type.GenericTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.common.TypeInfoUtil;
import apex.jorje.semantic.symbol.type.naming.TypeNameUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Optional;

public class UserClass extends Compilation {
    private final TypeInfo classType;
    private final UserClassMembers members;
    /**
     * Holds either UserExceptionMethods or UserClassMethods, chosen in the constructor by whether
     * the class's Apex name counts as an exception name.
     */
    private final AstNode additionalMethods;
    private final AstNode bridgeMethods;
    /**
     * A ConstructorPreamble over the members' instance statements: non-static field declarations,
     * instance blocks and synthetic statements for non-static properties.
     */
    private final AstNode preamble;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;
    private final Identifier name;
    private final Optional<TypeRef> parentTypeRef;

    public UserClass(Errors errors, SourceFile source, AstNode definingNode, CompilationUnit.ClassDeclUnit compilationUnit) {
        ClassDecl body = compilationUnit.body;
        this.name = compilationUnit.body.name;
        this.parentTypeRef = compilationUnit.body.superClass;

        // Resolves the type arguments so it can be used by the type info
        List<TypeInfo> argumentTypeInfos =
                ArgumentTypeCalculator.get().toArgumentTypes(errors, this, compilationUnit.body.formalTypeArguments);

        // Checks the compilation unit type arguments to see if we have normal type info or generified type info.
        AbstractTypeInfo.Builder builder =
                argumentTypeInfos.isEmpty() ? StandardTypeInfoImpl.builder() : GenericTypeInfo.builder().setTypeArguments(argumentTypeInfos);

        // An empty argument list selects StandardTypeInfoImpl and a non-empty one selects
        // GenericTypeInfo. classType must be built before members, because UserClassMembers.create
        // uses it as the defining type of the generated clinit and clone methods.
        classType = builder.
                setFileBase(source, AstNodeUtil.getDefiningType(definingNode), compilationUnit)
                .build();

        members = UserClassMembers.create(this, errors, source, definingNode, classType, compilationUnit.body);
        // Reads members.getStatements(), so members must be created first.
        preamble = new ConstructorPreamble(this, members.getStatements());
        // Exception classes get UserExceptionMethods positioned at the whole body's location.
        // Other classes get UserClassMethods positioned at the class name.
        this.additionalMethods =
                TypeNameUtil.isException(classType.getApexName()) ?
                        new UserExceptionMethods(this, body.loc) :
                        new UserClassMethods(this, name.loc);
        bridgeMethods = new BridgeMethodCreator(this);
        additionalInfo =
                AdditionalInfo
                        .builder()
                        .setDefiningNode(this)
                        .setInnerTypes(members.getInnerTypes())
                        .setProperties(members.getProperties())
                        .build();

        // Modifiers come from the built type info, not directly from the declaration.
        modifiers = new ModifierNode(this, classType.getModifiers());

    }

    public Optional<TypeRef> getParentTypeRef() {
        return parentTypeRef;
    }

    public List<Statement> getStatements() {
        return members.getStatements();
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Pushing before the visit makes this class the enclosing scope for every child. The
        // finally block pops it even if a child throws, which keeps the scope stack balanced.
        scope.push(this);
        try {
            // When the visitor returns false, all children are skipped, but visitEnd still runs.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Compilation innerType : members.getInnerTypes()) {
                    innerType.traverse(visitor, scope);
                }
                for (Field field : members.getFields()) {
                    field.traverse(visitor, scope);
                }
                for (Property property : members.getProperties()) {
                    property.traverse(visitor, scope);
                }
                // The preamble is visited after fields and properties and before the declared
                // methods.
                preamble.traverse(visitor, scope);
                for (Method method : members.getMethods()) {
                    method.traverse(visitor, scope);
                }
                additionalMethods.traverse(visitor, scope);
                bridgeMethods.traverse(visitor, scope);
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // Both the modifier check and the identifier check run before the early return, so
            // both errors can be reported together.
            scope.getErrors()
                    .addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));

            scope.getErrors()
                    .addIfError(this,
                            name.loc,
                            IdentifierValidator
                                    .builder(classType, name.value, IdentifierValidator.Type.CLASS)
                                    .asTopLevel(TypeInfoUtil.isTopLevel(classType))
                                    .validate());

            // If either check marked this class invalid, no child is validated. Note that
            // properties are validated before fields here, and modifiers last.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.validate(symbols, scope);
            }
            for (Property property : members.getProperties()) {
                property.validate(symbols, scope);
            }
            for (Field field : members.getFields()) {
                field.validate(symbols, scope);
            }
            preamble.validate(symbols, scope);
            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }
            additionalMethods.validate(symbols, scope);
            bridgeMethods.validate(symbols, scope);
            additionalInfo.validate(symbols, scope);
            modifiers.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(classType);

        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(classType).build();
        // Child emits find this class's writer through the top of the type stack, so the push must
        // come before any member is emitted.
        emitter.getTypeStack().push(clazz);

        try {
            // The annotation visitor points at the class writer only while modifiers are emitted,
            // so class-level annotations land on the class. It is unset before members, which set
            // their own targets.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.emit(emitter);
                // The inner type is recorded in this class's output only after it has emitted.
                output.addInnerType(innerType);
            }
            for (Field field : members.getFields()) {
                field.emit(emitter);
            }
            for (Property property : members.getProperties()) {
                property.emit(emitter);
            }
            additionalMethods.emit(emitter);
            // The stream sorts a copy by EmitOrder. The members list keeps its declaration order,
            // which traverse and validate still use.
            members.getMethods().stream().sorted(EmitOrder.get()).forEach(method -> method.emit(emitter));
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // The finally block ensures that output is always set, even when emitting a member
            // throws.
            byte[] bytes;
            try {
                bytes = clazz.getClassWriter().toByteArray();
            } catch (RuntimeException x) {
                emitter.getCodeUnit().getErrors().markInvalid(this, I18nSupport.getLabel("invalid.metadata.too.large"));
                bytes = new byte[0];
            }

            // The type context is popped before the output is built. The context was already
            // captured in clazz, so its code locations remain readable.
            emitter.getTypeStack().pop();
            setOutput(output.setBytes(bytes).setLines(clazz.getKnownCodeLocations()).build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    @Override
    public Location getLoc() {
        // Errors about the class point at its name, not at its whole body.
        return name.loc;
    }

    public UserClassMembers getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("classType", classType)
                .add("members", members)
                .toString();
    }

}
