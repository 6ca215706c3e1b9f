/*
 * Builds the semantic node for a property declaration. The constructor derives the property's
 * modifiers from the declaration and the unit type, creates a private hidden backing field plus
 * getter and setter methods, and keeps a trigger or standard field-info builder. That builder
 * becomes field info only in resolve, and validate, emit and getFieldInfo read that field info, so
 * resolve has to run first. Traversal visits the modifiers, field, setter and getter in that
 * order, while emission writes the field and then both accessors while the emitter holds the
 * property's field info.
 */
package apex.jorje.semantic.ast.member;

import apex.jorje.data.JadtFactory;
import apex.jorje.data.Location;
import apex.jorje.data.ast.PropertyDecl;
import apex.jorje.data.ast.TypeRef;
import apex.jorje.semantic.ast.AstNode;
import apex.jorje.semantic.ast.context.Emitter;
import apex.jorje.semantic.ast.modifier.ModifierGroup;
import apex.jorje.semantic.ast.modifier.ModifierGroupBuilder;
import apex.jorje.semantic.ast.modifier.ModifierNode;
import apex.jorje.semantic.ast.visitor.AstVisitor;
import apex.jorje.semantic.ast.visitor.Scope;
import apex.jorje.semantic.ast.visitor.ValidationScope;
import apex.jorje.semantic.common.util.VersionUtil;
import apex.jorje.semantic.exception.Errors;
import apex.jorje.semantic.symbol.member.IdentifierValidator;
import apex.jorje.semantic.symbol.member.method.MethodInfo;
import apex.jorje.semantic.symbol.member.variable.AbstractFieldInfo;
import apex.jorje.semantic.symbol.member.variable.FieldInfo;
import apex.jorje.semantic.symbol.member.variable.StandardPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.TriggerPropertyInfo;
import apex.jorje.semantic.symbol.resolver.SymbolResolver;
import apex.jorje.semantic.symbol.type.ModifierTypeInfos;
import apex.jorje.semantic.symbol.type.TypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfoEquivalence;
import apex.jorje.semantic.symbol.type.TypeInfos;
import apex.jorje.semantic.symbol.type.UnitType;
import apex.jorje.semantic.symbol.type.UnresolvedErrorCalculator;
import apex.jorje.semantic.symbol.visibility.Visibility;
import apex.jorje.services.I18nSupport;
import apex.jorje.services.Version;

import com.google.common.collect.ImmutableList;

import java.util.Optional;

public class Property implements AstNode, PropertyDescriptor {
    public Property(Errors errors, AstNode definingNode, PropertyDecl body) {
        definingType = definingNode.getDefiningType();
        loc = body.name.loc;

        // Every property carries EXPLICIT_STATEMENT_EXECUTED on top of its declared modifiers, and
        // the group is located at the property name so diagnostics point at the identifier.
        ModifierGroupBuilder modifiersBuilder = ModifierGroup.builder()
                .setLoc(loc)
                .addModifiers(ModifierTypeInfos.EXPLICIT_STATEMENT_EXECUTED)
                .addAstModifiers(body.modifiers);

        // Trigger properties drop the static modifier; anonymous block properties are always static.
        if (definingType.getUnitType() == UnitType.TRIGGER) {
            // Remove any static modifier
            modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
        } else if (definingType.getUnitType() == UnitType.ANONYMOUS) {
            // Force the static modifier
            modifiersBuilder.removeModifiers(ModifierTypeInfos.STATIC);
            modifiersBuilder.addModifiers(ModifierTypeInfos.STATIC);
        }

        modifiersInfo = modifiersBuilder.build();
        modifiers = new ModifierNode(this, modifiersInfo);
        // The backing field is private and hidden, and it keeps only those of static, transient
        // and final that the property itself has; for example, a public static final property gets
        // a private hidden static final field.
        ModifierGroup fieldModifiers = ModifierGroup.builder()
                .addModifiers(ModifierTypeInfos.PRIVATE, ModifierTypeInfos.HIDDEN)
                .addIntersectionOfModifiers(
                        modifiersInfo,
                        ModifierTypeInfos.STATIC,
                        ModifierTypeInfos.TRANSIENT,
                        ModifierTypeInfos.FINAL)
                .build();

        // A void-typed property gets an Object-typed backing field, while the info builder still
        // receives the declared type so validate can reject void in later versions.
        boolean isVoid = AccessorFactory.isVoidRef(body.type);
        underlyingField = FieldFactory.createAccessorField(this, isVoid ? OBJECT : body.type, fieldModifiers, body.name);

        // Trigger units get a TriggerPropertyInfo builder and every other unit type gets a
        // StandardPropertyInfo builder, both fed the same inputs; the builder is kept unbuilt
        // until resolve.
        switch(definingType.getUnitType()) {
            case TRIGGER:
                builder = TriggerPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiersInfo)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
            default:
                builder = StandardPropertyInfo.builder()
                        .setName(body.name)
                        .setTypeRef(body.type)
                        .setModifiers(modifiersInfo)
                        .setDefiningType(definingType)
                        .setProperty(this)
                        .setUnderlyingField(underlyingField);
                break;
        }

        // Accessor modifiers depend on the property modifiers, the declaration and the code unit's
        // version; problems are reported to errors rather than thrown here.
        ModifierGroup getterModifiers = AccessorModifierUtil.calculateGetterModifiers(errors, modifiersInfo, body,
            getDefiningType().getCodeUnitDetails().getVersion()
        );
        ModifierGroup setterModifiers = AccessorModifierUtil.calculateSetterModifiers(errors, modifiersInfo, body,
            getDefiningType().getCodeUnitDetails().getVersion()
        );

        getter = AccessorFactory.createGetter(this, body, getterModifiers);
        setter = AccessorFactory.createSetter(this, body, isVoid, setterModifiers);
        // The info reuses the same accessor modifier groups, so the modifiers that encode
        // recomputes match the ones the accessors were built with.
        this.info = new PropertyInfo(underlyingField, body, modifiersInfo, getterModifiers, setterModifiers);
    }

    public ModifierGroup getModifiers() {
        return modifiersInfo;
    }

    public ModifierNode getModifiersNode() {
        return modifiers;
    }

    @Override
    public <T extends Scope> void traverse(AstVisitor<T> visitor, T scope) {
        // Children are traversed only when the visitor accepts this node, but visitEnd runs either
        // way.
        if (visitor.visit(this, scope)) {
            modifiers.traverse(visitor, scope);

            underlyingField.traverse(visitor, scope);
            setter.traverse(visitor, scope);
            getter.traverse(visitor, scope);
        }
        visitor.visitEnd(this, scope);
    }

    @Override
    public void validate(SymbolResolver symbols, ValidationScope scope) {
        // The pop sits in finally so the scope stays balanced across the early returns below.
        scope.push(this);
        try {
            // Validate name.
            scope.getErrors().addIfError(this, info.getLoc(),
                    IdentifierValidator.builder(getDefiningType(), info.getName().value, IdentifierValidator.Type.VARIABLE)
                            .validate());

            // An unresolved type marks the property invalid with the resolution errors and skips
            // every later check, including validation of the field and accessors.
            if (!fieldInfo.getType().isResolved()) {
                scope.getErrors().markInvalid(this, UnresolvedErrorCalculator.getErrors(fieldInfo.getType()));
                return;
            }

            if (!Visibility.isTypeVisible(symbols.getAccessEvaluator(), definingType, fieldInfo.getType(), false, Visibility.CheckGenericTypeArguments.YES)) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("type.not.visible", fieldInfo.getType()));
                return;
            }

            // Void is rejected only when this node's version is V188 or later; older code falls
            // through and validates the Object-typed backing field and accessors.
            if (TypeInfoEquivalence.isEquivalent(fieldInfo.getType(), TypeInfos.VOID) && Version.V188.isLessThanOrEqual(VersionUtil.get(this))) {
                scope.getErrors().markInvalid(this, I18nSupport.getLabel("invalid.void.property"));
                return;
            }

            underlyingField.validate(symbols, scope);
            getter.validate(symbols, scope);
            setter.validate(symbols, scope);

            // The property is invalid if its field or either accessor is invalid
            if (scope.getErrors().isInvalid(underlyingField, getter, setter)) {
                scope.getErrors().markInvalid(this);
            }
        } finally {
            scope.pop(this);
        }
    }

    @Override
    public void emit(Emitter emitter) {
        // First, emit the underlying field
        underlyingField.emit(emitter);

        // After, emit the setter and the getter with a context that knows about the underlying field
        emitter.setEmitRawProperty(fieldInfo);
        setter.emit(emitter);
        getter.emit(emitter);
        // Clearing the context afterwards keeps later emission from seeing this property's field.
        emitter.setEmitRawProperty(null);
    }

    @Override
    public TypeInfo getDefiningType() {
        return definingType;
    }

    public FieldInfo getFieldInfo() {
        // Valid only after resolve has set the field info.
        assert fieldInfo != null;
        return fieldInfo;
    }

    public void resolve(SymbolResolver symbols) {
        // resolve may run once per property; a second call trips the assertion when assertions are
        // enabled.
        assert fieldInfo == null;
        fieldInfo = builder.build(symbols);
    }

    @Override
    public Location getLoc() {
        return loc;
    }

    public PropertyInfo getInfo() {
        return info;
    }

    @Override
    public MethodInfo getGetter() {
        return getter.getMethodInfo();
    }

    @Override
    public MethodInfo getSetter() {
        return setter.getMethodInfo();
    }

    @Override
    public String toString() {
        // Before resolve, the builder's text stands in for the field info's text.
        return Optional.ofNullable(fieldInfo)
                .map(Object::toString)
                .orElse(builder.toString());
    }

    /**
     * Class type reference to Object with both optional parts empty, used as the backing field
     * type for void properties.
     */
    private static final TypeRef OBJECT = TypeRef._ClassTypeRef(
            Optional.empty(),
            ImmutableList.of(JadtFactory.identifier("Object")),
            Optional.empty());

    private final Location loc;
    private final TypeInfo definingType;
    private final ModifierNode modifiers;
    private final Method getter;
    private final Method setter;
    private final Field underlyingField;
    private final ModifierGroup modifiersInfo;
    private final PropertyInfo info;
    /**
     * Chosen by unit type in the constructor and built exactly once, in resolve.
     */
    private final AbstractFieldInfo.Builder<? extends AbstractFieldInfo.Builder, ? extends FieldInfo> builder;
    /**
     * The only mutable field: null until resolve.
     */
    private FieldInfo fieldInfo;
}
