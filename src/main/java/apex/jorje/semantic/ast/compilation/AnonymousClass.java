/*
 * Models an anonymous block of code as a compilation with its own type, built from the parsed
 * block and then walked in three passes: traversal, validation and bytecode emission. The
 * constructor derives the type from the source file and the block, then hands member collection to
 * AnonymousClassMembers, which also adds a generated static execute method holding the block's
 * loose statements. Each pass handles inner types, fields, properties, methods and then the
 * additional info, in that order, after pushing this node onto the scope or type stack and before
 * popping it. emit stores the built bytes and code lines through setOutput, which getOutput later
 * reads.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.Locations;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;

public class AnonymousClass extends Compilation {
    private final TypeInfo classType;
    private final Location loc;
    private final AnonymousClassMembers members;
    private final AdditionalInfo additionalInfo;

    public AnonymousClass(Errors errors, SourceFile source, CompilationUnit.AnonymousBlockUnit anonymousBlock) {
        // classType must exist before members are collected, because the member factory receives
        // it as the defining type of the generated execute method. additionalInfo then reuses the
        // properties list that members already built.
        this.loc = Locations.from(anonymousBlock);
        classType = StandardTypeInfoImpl.builder().setFileBase(source, anonymousBlock).build();
        members = AnonymousClassMembers.create(this, errors, source, classType, anonymousBlock);
        additionalInfo = AdditionalInfo.builder()
                .setDefiningNode(this)
                .setProperties(members.getProperties())
                .build();
    }

    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The node is pushed before visit, so the visitor sees it as the enclosing scope. visitEnd
        // and pop still run when visit returns false and the children are skipped.
        scope.push(this);
        if (visitor.visit(this, scope)) {
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.traverse(visitor, scope);
            }
            for (Field field : members.getFields()) {
                field.traverse(visitor, scope);
            }
            for (Property property : members.getProperties()) {
                property.traverse(visitor, scope);
            }
            for (Method method : members.getMethods()) {
                method.traverse(visitor, scope);
            }

            additionalInfo.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
        scope.pop(this);
    }

    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            // If an earlier step already marked this node invalid, no child is validated, though
            // the finally block still pops the scope.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            CodeUnitDetails codeUnit = classType.getCodeUnitDetails();
            int classSizeLimit = codeUnit.getSource().getSizeLimit();
            // A body longer than the source's size limit makes the whole unit invalid and skips
            // every child. The label gets a preview of at most 100 characters, or fewer when the
            // limit is smaller; a limit of 40 yields substring(0, 40). The body is longer than the
            // limit here, so the end index always stays in range.
            if (codeUnit.getSource().getBody().length() > classSizeLimit) {
                scope.getErrors().markInvalid(
                        this, I18nSupport.getLabel("script.too.large",
                                codeUnit.getSource().getBody().substring(0, Math.min(classSizeLimit, 100))));
                return;
            }

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.validate(symbols, scope);
            }
            for (Field field : members.getFields()) {
                field.validate(symbols, scope);
            }
            for (Property property : members.getProperties()) {
                property.validate(symbols, scope);
            }
            for (Method method : members.getMethods()) {
                method.validate(symbols, scope);
            }

            additionalInfo.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(classType);
        // The type context pushed onto the emitter's type stack holds the class writer that the
        // members emit into. Its bytes are read only after the context is popped.
        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder().setType(classType).build();

        emitter.getTypeStack().push(clazz);
        try {
            for (Compilation innerType : members.getInnerTypes()) {
                innerType.emit(emitter);
                output.addInnerType(innerType);
            }
            for (Field field : members.getFields()) {
                field.emit(emitter);
            }
            for (Property property : members.getProperties()) {
                property.emit(emitter);
            }
            for (Method method : members.getMethods()) {
                method.emit(emitter);
            }
            // Runs once, after every method has emitted and before the additional info.
            emitter.getProxyMethodTable().emit();

            additionalInfo.emit(emitter);
        } finally {
            // Both steps sit in finally, so the type stack stays balanced and setOutput runs even
            // if a member's emit throws. In that case the output holds whatever the class writer
            // had collected.
            emitter.getTypeStack().pop();
            setOutput(output.setBytes(clazz.getClassWriter().toByteArray())
                              .setLines(clazz.getKnownCodeLocations())
                              .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return classType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("classType", classType).add("members", members).toString();
    }
}
