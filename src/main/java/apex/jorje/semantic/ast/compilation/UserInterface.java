/*
 * Builds and drives the semantic node for an interface declaration. The constructor derives the
 * interface's TypeInfo (generic when there are formal type arguments) and then creates the
 * methods, bridge methods, additional info and modifier node from it. traverse, validate and emit
 * each push this interface onto a scope or type stack for the duration of the children's work and
 * pop it in a finally block. emit collects the class writer's bytes and known code locations into
 * the compilation output, even if an emission step throws.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.data.ast.InterfaceDecl;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.AstNodeUtil;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.bridge.BridgeMethodCreator;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.modifier.rule.AnnotationRuleUtil;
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

import com.google.common.base.MoreObjects;

import java.util.List;

public class UserInterface extends Compilation {
    private final Identifier name;
    private final TypeInfo interfaceType;
    private final UserInterfaceMembers members;
    private final AstNode bridgeMethods;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;

    public UserInterface(
            Errors errors,
            SourceFile source,
            AstNode definingNode,
            CompilationUnit.InterfaceDeclUnit compilationUnit) {
        InterfaceDecl body = compilationUnit.body;
        this.name = body.name;

        // Converts the declaration's formal type arguments into TypeInfos, reporting problems into
        // errors; an interface with no type arguments gets an empty list.
        List<TypeInfo> argumentTypeInfos = ArgumentTypeCalculator.get().toArgumentTypes(
                errors, this, compilationUnit.body.formalTypeArguments);

        // An empty list selects a plain type; otherwise a generic type carrying those arguments,
        // so an interface declared with one type parameter gets a GenericTypeInfo with one
        // argument.
        AbstractTypeInfo.Builder builder =
                argumentTypeInfos.isEmpty() ?
                        StandardTypeInfoImpl.builder() :
                        GenericTypeInfo.builder().setTypeArguments(argumentTypeInfos);

        // Ties the type to the source file, to the defining type of definingNode, and to this
        // compilation unit.
        this.interfaceType = builder
                .setFileBase(source, AstNodeUtil.getDefiningType(definingNode), compilationUnit)
                .build();

        // Must follow the interfaceType assignment, because member creation reads its GLOBAL
        // modifier to choose the methods' visibility.
        this.members = UserInterfaceMembers.create(this, interfaceType, compilationUnit.body);
        this.bridgeMethods = new BridgeMethodCreator(this);
        this.additionalInfo = AdditionalInfo.builder().setDefiningNode(this).build();
        this.modifiers = new ModifierNode(this, interfaceType.getModifiers());
    }

    @Override
    public <T extends Scope> void traverse(
            AstVisitor<T> visitor,
            T scope) {
        scope.push(this);
        try {
            // Children are visited only when visit returns true, in the order modifiers, methods,
            // bridge methods, additional info; visitEnd runs either way.
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
                for (Method method : members.getMethods()) {
                    method.traverse(visitor, scope);
                }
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
            // The top-level modifier rule and the identifier check run first; if either marks this
            // node invalid, the children are not validated.
            scope.getErrors().addIfError(this, AnnotationRuleUtil.validateHasTopLevelModifiers(this));

            scope.getErrors().addIfError(
                    this,
                    name.loc,
                    IdentifierValidator.builder(interfaceType, name.value, IdentifierValidator.Type.INTERFACE)
                            .asTopLevel(TypeInfoUtil.isTopLevel(interfaceType))
                            .validate()
            );

            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }

            bridgeMethods.validate(symbols, scope);

            additionalInfo.validate(symbols, scope);

            modifiers.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(interfaceType);
        // Holds the class writer that every emission below writes into; its bytes become this
        // interface's output.
        final TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(interfaceType).build();
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the modifiers emit, so
            // their annotations attach to the class itself; it is unset before the methods emit.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();
            for (Method method : members.getMethods()) {
                method.emit(emitter);
            }
            bridgeMethods.emit(emitter);
            additionalInfo.emit(emitter);
        } finally {
            // The pop and the output assignment are in finally, so the type stack stays balanced
            // and output is set even when an emission throws.
            emitter.getTypeStack().pop();
            setOutput(output
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return interfaceType;
    }

    @Override
    public Location getLoc() {
        // The interface reports the location of its name identifier.
        return this.name.loc;
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    public UserInterfaceMembers getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("interfaceType", interfaceType)
                .add("members", members)
                .toString();
    }
}
