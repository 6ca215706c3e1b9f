/*
 * Represents one trigger declaration as an AST node and runs its three passes: visitor traversal,
 * semantic validation and bytecode emission. The constructor builds the trigger's TypeInfo from
 * the source and declaration and resolves the declared usages. It then gathers members through
 * UserTriggerMembers, whose inner types and properties also feed an AdditionalInfo node. Each pass
 * pushes this node or its type context, walks the modifiers and the members (inner types, fields,
 * properties, methods, then additional info), and pops in a finally block. Emission ends by
 * storing a CompilationOutput through setOutput.
 */
package apex.jorje.semantic.ast.compilation;

import apex.jorje.data.Location;
import apex.jorje.data.ast.CompilationUnit;
import apex.jorje.data.ast.Identifier;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.member.Field;
import apex.jorje.semantic.ast.member.Method;
import apex.jorje.semantic.ast.member.Property;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.compiler.CompilationOutput;
import apex.jorje.semantic.compiler.SourceFile;
import apex.jorje.semantic.compiler.TriggerUsage;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.StandardTypeInfoImpl;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.type.common.SObjectTypeInfoUtil;
import apex.jorje.services.I18nSupport;

import com.google.common.base.MoreObjects;

import java.util.List;

public class UserTrigger extends Compilation {

    /**
     * Built from the source file and declaration; its code unit details hold the trigger's target
     * object type, which validate resolves and emit and getTargetType read.
     */
    private final TypeInfo triggerType;
    private final Location loc;
    private final Identifier name;
    private final List<Identifier> targetName;
    private final List<TriggerUsage> usages;
    private final UserTriggerMembers members;
    private final AdditionalInfo additionalInfo;
    private final ModifierNode modifiers;

    public UserTrigger(
            Errors errors,
            SourceFile source,
            CompilationUnit.TriggerDeclUnit trigger) {

        // Taken from the trigger name, so getLoc points at the name rather than at the whole
        // declaration.
        this.loc = trigger.name.loc;
        this.name = trigger.name;
        this.triggerType = StandardTypeInfoImpl.builder()
                .setFileBase(source, trigger)
                .build();
        this.targetName = trigger.target;
        // The resolved usages are kept until emit, which attaches them to the compilation output
        // alongside the target object type.
        this.usages = TriggerUsageCalculator.get().resolve(errors, this, trigger.usages);
        // Needs triggerType, so it must come after the type is built; the members' generated
        // methods take their modifiers from that type.
        this.members = UserTriggerMembers.create(this, errors, source, triggerType, trigger);
        // Reads inner types and properties from members, so it must follow the members assignment.
        this.additionalInfo = AdditionalInfo.builder()
                .setDefiningNode(this)
                .setInnerTypes(members.getInnerTypes())
                .setProperties(members.getProperties())
                .build();
        this.modifiers = new ModifierNode(this, triggerType.getModifiers());
    }

    public List<Identifier> getTargetName() {
        return targetName;
    }

    /**
     * A visitor returning false from visit skips every child. visitEnd still runs in that case,
     * and the finally block pops the scope even when a child throws.
     */
    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        scope.push(this);
        try {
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
                for (Method method : members.getMethods()) {
                    method.traverse(visitor, scope);
                }
                additionalInfo.traverse(visitor, scope);
            }
            visitor.visitEnd(this, scope);
        } finally {
            scope.pop(this);
        }
    }

    /**
     * Checks run from cheapest to deepest: name, then target resolution, then the concrete SObject
     * rule, then members. Any failure in the first three returns before members are validated, so
     * no follow-on errors are reported.
     */
    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        scope.push(this);
        try {
            scope.getErrors().addIfError(this, name.loc,
                    IdentifierValidator.builder(triggerType, name.value, IdentifierValidator.Type.TRIGGER)
                            .asTopLevel(true)
                            .validate());
            // Stops if the name check, or anything earlier, marked this node invalid.
            if (scope.getErrors().isInvalid(this)) {
                return;
            }

            final TypeInfo foundTypeInfo =
                    triggerType.getCodeUnitDetails().getTriggerType().resolve(symbols, triggerType);

            // An unresolved target is marked invalid with the errors the calculator derives from
            // the unresolved type info.
            if (!foundTypeInfo.isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(foundTypeInfo));
                return;
            }

            // A target that resolves but is not a concrete SObject is rejected with the
            // invalid.trigger.object label, which names the found type.
            if (!SObjectTypeInfoUtil.isConcreteSObject(foundTypeInfo)) {
                scope.getErrors().markInvalid(this,
                        I18nSupport.getLabel("invalid.trigger.object", new Object[]{foundTypeInfo}));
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

            modifiers.validate(symbols, scope);

        } finally {
            scope.pop(this);
        }
    }

    /**
     * The cast on the target type relies on it being an SObject type, which validate requires
     * before members are checked.
     */
    @Override
    public void emit(Emitter emitter) {
        CompilationOutput.Builder output = CompilationOutput.builder(triggerType);
        output.setTriggerInfo((SObjectTypeInfo) triggerType.getCodeUnitDetails().getTriggerType().get(), usages);

        TypeStack.TypeContext clazz = TypeStack.TypeContext.builder()
                .setType(triggerType)
                .build();

        // Pushing the type context makes member emitters write into this trigger's class writer;
        // the matching pop is in the finally block.
        emitter.getTypeStack().push(clazz);
        try {
            // The annotation visitor points at the class writer only while the modifiers emit, so
            // modifier annotations land on the class itself.
            emitter.getAnnotationVisitor().set(clazz.getClassWriter());
            modifiers.emit(emitter);
            emitter.getAnnotationVisitor().unset();

            for (Compilation innerType : members.getInnerTypes()) {
                innerType.emit(emitter);
                // Each inner type is both emitted and recorded in the output, so its compiled form
                // is tied to this trigger's result.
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
            additionalInfo.emit(emitter);
        } finally {
            // Runs even when emission throws, so the stack stays balanced and an output is still
            // set from whatever bytes and code locations were written.
            emitter.getTypeStack().pop();
            setOutput(output
                    .setBytes(clazz.getClassWriter().toByteArray())
                    .setLines(clazz.getKnownCodeLocations())
                    .build());
        }
    }

    @Override
    public TypeInfo getDefiningType() {
        return triggerType;
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    /**
     * Reads the same target type holder that validate resolves; the value is only meaningful once
     * that resolution has happened.
     */
    public TypeInfo getTargetType() {
        return triggerType.getCodeUnitDetails().getTriggerType().get();
    }

    public UserTriggerMembers getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("triggerType", triggerType)
                .add("members", members)
                .toString();
    }
}
