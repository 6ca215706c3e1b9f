/*
 * Represents a field declaration in the syntax tree and turns it into a bytecode field. The
 * builder supplies the declared type, location and modifiers until `resolve` turns it into a
 * `FieldInfo`. `traverse` and `validate` work from the declared modifiers and need no resolution.
 * `emit` needs `resolve` to have run first and the enclosing type's context on top of the type
 * stack. It writes the field through that context's class writer and then emits the modifiers as
 * annotations on the new field.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.Location;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.context.TypeStack;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.UnitType;

import java.util.Optional;

import org.objectweb.asm.FieldVisitor;

public class Field implements AstNode {
    private final TypeInfo definingType;
    private final AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder;
    private final ModifierNode modifiers;

    /**
     * Available only after {@link #resolve(SymbolResolver)} has been called.
     */
    private FieldInfo fieldInfo;

    public Field(AstNode definingNode, AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder) {
        this.definingType = definingNode.getDefiningType();
        this.builder = builder;
        // Built from the builder's modifiers so traversal and validation can run before `resolve`.
        // `emit` instead wraps the resolved and possibly trigger-adjusted modifiers in a new node.
        this.modifiers = new ModifierNode(this, builder.getModifiers());
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // The scope is popped in `finally` so it stays balanced if the visitor throws. `visitEnd`
        // runs even when `visit` declines the children.
        scope.push(this);
        try {
            if (visitor.visit(this, scope)) {
                modifiers.traverse(visitor, scope);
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
            modifiers.validate(symbols, scope);
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // `fieldInfo` is dereferenced below, so this fails unless `resolve` has run.
        final TypeStack.TypeContext context = emitter.getTypeStack().peek();

        ModifierGroup modifiers;
        Object constantValue;

        if (context.getType().getUnitType() == UnitType.TRIGGER) {
            // fields of a trigger are emitted without the static modifier
            modifiers = fieldInfo.getModifiers().copy()
                    .removeModifiers(ModifierTypeInfos.STATIC)
                    .build();
        } else {
            modifiers = fieldInfo.getModifiers();
        }

        // A constant value goes to `visitField` only when the adjusted modifiers hold both STATIC
        // and FINAL. For example, a static final field in a trigger has lost STATIC above, so it
        // gets no constant value.
        if (modifiers.all(ModifierTypeInfos.STATIC, ModifierTypeInfos.FINAL)) {
            constantValue = fieldInfo.getValue();
        } else {
            constantValue = null;
        }

        final FieldVisitor fieldVisitor = context.getClassWriter().visitField(
                modifiers.getJavaModifiers(),
                fieldInfo.getBytecodeName(),
                fieldInfo.getEmitType().getTypeSignature(),
                null,
                constantValue
        );

        // The field visitor is installed as the annotation target so the modifier emission below
        // writes onto this field. It is unset right after.
        emitter.getAnnotationVisitor().set(fieldVisitor);

        new ModifierNode(this, modifiers).emit(emitter);

        emitter.getAnnotationVisitor().unset();
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public TypeRef getTypeRef() {
        return builder.getTypeRef();
    }

    @Override
    public Location getLoc() {
        return builder.getLoc();
    }

    public FieldInfo getFieldInfo() {
        assert fieldInfo != null;
        return fieldInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // Only one resolution is expected; with assertions enabled, a second call fails here.
        assert fieldInfo == null;
        fieldInfo = builder.build(symbols);
    }

    public ModifierGroup getModifierInfo() {
        return modifiers.getModifiers();
    }

    public ModifierNode getModifiers() {
        return modifiers;
    }

    @Override
    public String toString() {
        // Before `resolve`, the builder's text is shown instead of the resolved info.
        return Optional.ofNullable(fieldInfo).map(Object::toString).orElse(builder.toString());
    }
}
